package branerio.opencvunity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Does the Unity app's part: asks the plug-in for private copies of two of the app's assets and
 * prints what it got. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyFileExample
{
    @Test
    public void copyTwoAssets() throws IOException
    {
        Activity lActivity = Robolectric.buildActivity(Activity.class).setup().get();

        for (String lName : new String[] {"cascades/face.xml", "labels.txt"})
        {
            String lPath = PluginClass.copyFile(lActivity, lName, "opencv");
            try (BufferedReader lReader = new BufferedReader(new FileReader(lPath)))
            {
                System.out.println(lPath + " (" + new File(lPath).length() + " bytes): " + lReader.readLine());
            }
        }
    }
}
