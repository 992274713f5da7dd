package com.albevex.libs.resolvenumbers;

/**
 * Translates text through the "en_zh" dictionary, falling back to the original text.
 */
public final class TextResolver {

    /**
     * Returns originalText itself when there is no dictionary or match. A found value is decoded
     * with the default charset.
     */
    public static String resolve(String originalText) {

        byte[] valueBytes = originalText.getBytes();
        valueBytes = DictionaryRegistry.getInstance().lookup("en_zh", valueBytes);

        if(valueBytes != null)
            originalText = new String(valueBytes);

        return originalText;
    }

}
