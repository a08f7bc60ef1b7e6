/*
 * Keeps an app-private copy of a bundled asset and returns its path for code that needs a real
 * file. copyFile picks the private directory and decides whether to copy: always when the file is
 * missing, otherwise only when its length differs from the asset's. copy streams the asset bytes
 * into that file.
 */
package branerio.opencvunity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PluginClass
{
    private static final String TAG = "PluginJavaOpenCVUnity";

    /**
     * Returns the absolute path of the app-private copy of an asset, or null when there is no copy
     * because copying failed.
     */
    public static String copyFile(Activity MainActivity, String filename, String type)
    {
        File outFile = new File(MainActivity.getDir(type, Context.MODE_PRIVATE), filename);

        if (!outFile.exists())
        {
            File dir = outFile.getParentFile();
            // filename may contain subfolders, so the parent can lie below the getDir directory
            // and must exist before copy opens the output stream.
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            // Copy assets file to internal memory.
            copy(MainActivity, filename, outFile, true);
        }
        else
        {
            // Copy again if the file size differs from the one in the assets folder.
            AssetFileDescriptor assetsfd = null;

            try
            {
                AssetManager assets = MainActivity.getResources().getAssets();
                assetsfd = assets.openFd(filename);

                long asset_size = assetsfd.getLength();
                assetsfd.close();

                // Staleness is judged by byte length alone, so a same-length copy is kept as it
                // is.
                if (asset_size != outFile.length())
                {
                    // append=false truncates the old copy before the asset is written again.
                    copy(MainActivity, filename, outFile, false);
                }
            }
            catch (FileNotFoundException e)
            {
                // openFd throws this when the asset cannot be opened as a descriptor, such as a
                // compressed asset, so the copy is rewritten without a size check.
                Log.e(TAG, "Exception : " + e);

                // Copy assets file to internal memory.
                copy(MainActivity, filename, outFile, false);
            }
            catch (Exception e)
            {
                // Any other failure leaves the existing copy in place, and its path is still
                // returned.
                Log.e(TAG, "Exception :" + e);
            }
            finally
            {
                try
                {
                    if (assetsfd != null)
                    {
                        assetsfd.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Null only when no file exists after the attempted copy.
        return outFile.exists() ? outFile.getAbsolutePath() : null;
    }

    /**
     * append is FileOutputStream's append flag. A failure is logged, and a file it leaves partly
     * written is removed.
     */
    static void copy(Activity MainActivity, String filename, File outFile, boolean append)
    {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try
        {
            AssetManager assets = MainActivity.getResources().getAssets();

            inputStream = assets.open(filename);

            outputStream = new FileOutputStream(outFile, append);

            byte[] buff = new byte[63];

            int read;

            // read returns -1 at the end, and writing just the read count handles a short final
            // chunk.
            while ((read = inputStream.read(buff)) != -1)
            {
                outputStream.write(buff, 0, read);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception : " + e);

            // A non-null stream means outFile was opened and may hold part of the asset.
            if (outputStream != null)
            {
                outFile.delete();
            }
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }

                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
