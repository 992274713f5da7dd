package and.p2l.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PipelineTest {
    @Test
    public void resources() {
        assertEquals("Phone to Location", RuntimeEnvironment.getApplication().getString(and.phone2location.R.string.app_name));
    }
}
