/*
 * Runs the app end to end under Robolectric with native graphics. It enables the shadow Bluetooth
 * adapter and stores the SpeakerStandIn device's address under the app's last-address key. It also
 * registers a real BleService binder, so the app's bindService reaches an actual service. The
 * splash is started and polled for the activity it launches, and that intent builds the main menu,
 * whose looper is idled. The test prints the splash target, the latest toast, each menu button's
 * visibility and every frame the device received, then renders the menu to a PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.discolordj.ActivityMainmenu1;
import com.lorvomex.discolordj.ActivityWelcome;
import com.lorvomex.discolordj.BytesUtils;
import com.lorvomex.discolordj.DiscolorDJ;
import com.lorvomex.standin.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: the launcher splash, then the main menu it
 * opens, which connects to the speaker stand-in as the last connected device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		DiscolorDJ app = (DiscolorDJ) RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SpeakerStandIn speaker = new SpeakerStandIn("00:11:22:AA:BB:CC", "Home Light");
		// commit() stores the address synchronously, so it is in place before any activity below
		// is created.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getLastAddrKey(), speaker.device.getAddress()).commit();
		// Android would create the bound service; under Robolectric the host does.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
				Robolectric.buildService(BleService.class).create().get().onBind(null));

		ActivityWelcome splash = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		Intent next = null;
		// Polls up to 50 times, 100 ms apart (about five seconds), and stops at the first non-null
		// intent the splash has started.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		System.out.println("Splash opens: " + next.getComponent().getShortClassName());

		ActivityMainmenu1 menu = Robolectric.buildActivity(ActivityMainmenu1.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		// Two getParent() steps lead from the music button to the container of the button rows;
		// every child of that container is cast to a ViewGroup of buttons.
		ViewGroup rows = (ViewGroup) menu.findViewById(com.lorvomex.discolordj.R.id.sib_music).getParent().getParent();
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int b = 0; b < row.getChildCount(); b++) {
				View button = row.getChildAt(b);
				System.out.println("Button " + menu.getResources().getResourceEntryName(button.getId())
						+ (button.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
			}
		}
		for (byte[] frame : speaker.received)
			System.out.println("Device received: " + BytesUtils.BytesToString(frame));

		View root = menu.getWindow().getDecorView();
		// The bitmap is sized from the decor view after setup(); a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/mainmenu.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Wrote target/mainmenu.png");
	}
}
