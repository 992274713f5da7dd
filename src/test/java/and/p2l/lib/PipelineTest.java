package and.p2l.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PipelineTest {
    @Test
    public void resources() {
        assertEquals("Phone to Location", RuntimeEnvironment.getApplication().getString(and.phone2location.R.string.app_name));
    }
}
