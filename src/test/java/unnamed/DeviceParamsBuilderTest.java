/*
 * Pins down the query that DeviceParamsBuilder.buildDeviceParams makes from the package times, the
 * push extras Bundle, the config pid, the Android id and both client ids. It also checks that the
 * factory hands out one shared object. The expected strings fix the order: install and update
 * times, extras, pid, androidId, clientId, newClientId.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.wasp.sdk.push.PushExtras;
import com.wasp.sdk.push.PushSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceParamsBuilderTest {

    @Test
    public void buildsTheDeviceQuery() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = context.getPackageName();
        info.firstInstallTime = 1000;
        info.lastUpdateTime = 2000;
        // Robolectric's shadow PackageManager registers this package with the times 1000 and 2000,
        // which the query must report.
        shadowOf(context.getPackageManager()).installPackage(info);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        PushSdk.getConfig().setPid("p1");
        Bundle extras = PushExtras.getInstance().getExtras();
        extras.putString("a", "1");
        // A null extra is expected to appear as the text b=null rather than be left out.
        extras.putString("b", null);
        ClientIds.setClientId("c1");
        ClientIds.setNewClientId("n1");

        assertEquals("firstInstallTime=1000&updateTime=2000&a=1&b=null&pid=p1&androidId=a1&clientId=c1&newClientId=n1",
                DeviceParamsBuilder.buildDeviceParams(context));

        // No extras, no client id and an empty new client id leave their parts out.
        extras.clear();
        // ClientIds and the extras Bundle are static and shared, so values from the first check
        // would otherwise carry into the second.
        ClientIds.setClientId(null);
        ClientIds.setNewClientId("");
        assertEquals("firstInstallTime=1000&updateTime=2000&pid=p1&androidId=a1",
                DeviceParamsBuilder.buildDeviceParams(context));
    }

    @Test
    public void factoryGivesOneSharedInstance() {
        assertNotNull(DeviceParamsBuilder.factory.get());
        // Two calls returning the same object show that get caches what it first created.
        assertSame(DeviceParamsBuilder.factory.get(), DeviceParamsBuilder.factory.get());
    }

}
