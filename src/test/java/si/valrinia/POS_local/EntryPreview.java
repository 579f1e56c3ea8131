/*
 * Launches the entry screen against local test servers and records what it shows. A text dump of
 * the view tree is always written, and a PNG only when Robolectric runs with native graphics. The
 * servers start and the EllyPOS URL is stored before EntryActivity is built, so the screen finds
 * them as it starts. dump walks the tree depth first and writes one line per view.
 */
package si.valrinia.POS_local;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.entry.EntryActivity;
import si.valrinia.stubs.EllyServer;
import si.valrinia.stubs.FursServer;

/**
 * The start command (mvn -ntp test -Pstart): the stand-ins on loopback, the app pointed at them,
 * BaseApp and the launcher EntryActivity under Robolectric. Writes target/screens/entry.txt and,
 * with native graphics (x86_64), target/screens/entry.png. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EntryPreview {
    @Test
    public void start() throws Exception {
        Fixture.startServer();
        FursServer.start();
        EllyServer elly = new EllyServer("ecr1", "secret", "T1").start();
        GPersistentString.Set("ELLYPOS_URL", elly.url());
        EntryActivity activity = Fixture.startEntry();
        View root = activity.getWindow().getDecorView();
        File dir = new File("target/screens");
        dir.mkdirs();
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            // 1233 by 2673 pixels is the configured 411dp by 891dp screen times xxhdpi's factor of
            // 3. Measuring and laying out by hand gives the decor view a size so that draw has
            // something to paint.
            root.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2673, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1233, 2673);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "entry.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        StringBuilder tree = new StringBuilder();
        dump(root, 0, tree);
        // The dump is written as UTF-8 and also printed, so it shows in the test log.
        Files.write(new File(dir, "entry.txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(tree);
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        // Each level indents two spaces. The line then adds the id's resource name, the text of a
        // TextView and the visibility.
        sb.append("  ".repeat(depth)).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that have no resource name; such views are
                // listed without an id.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        if (v instanceof TextView)
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append(v.getVisibility() == View.VISIBLE ? " visible" : v.getVisibility() == View.GONE ? " gone" : " invisible").append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), depth + 1, sb);
    }
}
