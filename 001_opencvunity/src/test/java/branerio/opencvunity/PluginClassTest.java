/*
 * Checks PluginClass.copyFile against a Robolectric activity's assets. The returned path points
 * into the app's private folder named by the type argument and keeps the asset's relative path,
 * such as cascades/face.xml, and the file there holds the asset's bytes. A stored copy is
 * rewritten only when its length differs from the asset's. A missing asset yields null and leaves
 * no file behind. Each test gets a fresh activity from setUp and compares copies with bytes read
 * straight from the assets.
 */
package branerio.opencvunity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginClassTest
{
    private Activity mActivity;

    @Before
    public void setUp()
    {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads the whole asset; this is the reference each copy is compared with.
     */
    private byte[] asset(String filename) throws IOException
    {
        try (InputStream lInput = mActivity.getAssets().open(filename))
        {
            return lInput.readAllBytes();
        }
    }

    @Test
    public void copyFileCopiesTheAssetIntoTheTypeFolder() throws IOException
    {
        String lPath = PluginClass.copyFile(mActivity, "cascades/face.xml", "cascade");

        File lCopy = new File(mActivity.getDir("cascade", 0), "cascades/face.xml");
        assertEquals(lCopy.getAbsolutePath(), lPath);
        assertArrayEquals(asset("cascades/face.xml"), Files.readAllBytes(lCopy.toPath()));
    }

    @Test
    public void storedCopyIsReplacedOnlyWhenItsSizeDiffers() throws IOException
    {
        File lCopy = new File(PluginClass.copyFile(mActivity, "labels.txt", "data"));
        byte[] lAsset = asset("labels.txt");

        // Cutting the copy to 5 bytes changes its size, so the next call must restore the full
        // asset.
        Files.write(lCopy.toPath(), Arrays.copyOf(lAsset, 5));
        PluginClass.copyFile(mActivity, "labels.txt", "data");
        assertArrayEquals(lAsset, Files.readAllBytes(lCopy.toPath()));

        // These bytes have the same length but different content, so the call must leave them in
        // place; the check is on size alone.
        byte[] lSameSize = new byte[lAsset.length];
        Arrays.fill(lSameSize, (byte) 'x');
        Files.write(lCopy.toPath(), lSameSize);
        PluginClass.copyFile(mActivity, "labels.txt", "data");
        assertArrayEquals(lSameSize, Files.readAllBytes(lCopy.toPath()));
    }

    @Test
    public void missingAssetGivesNoPathAndNoFile()
    {
        assertNull(PluginClass.copyFile(mActivity, "missing.txt", "data"));
        assertFalse(new File(mActivity.getDir("data", 0), "missing.txt").exists());
    }
}
