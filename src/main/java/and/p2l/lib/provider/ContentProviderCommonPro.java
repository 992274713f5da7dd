/*
 * Inherits everything from ContentProviderCommon and adds nothing of its own.
 */
package and.p2l.lib.provider;

public class ContentProviderCommonPro extends ContentProviderCommon {

}
