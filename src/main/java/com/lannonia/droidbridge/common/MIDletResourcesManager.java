package com.lannonia.droidbridge.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.lannonia.utils.ZipEntryInputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipFile;

/**
 * Singleton used when loading resources for MIDlets such as Images,
 * Audio files, etc. Behind this singleton we keep a number of asset paths that
 * we can use to load resources from. The paths may be of two kinds: Before
 * those looked-up in JAR resources, or after them. After the "before" paths,
 * the APK file is searched, then the class resources.<p>
 * Max speed is achieved by using two tricks:
 * <ul>
 * <li>MIDLet APK is opened only once</li> 
 * <li>AssetsManager is not used while looking up resources inside the 
 * package's APK</li>
 * </ul> 
 * 
 */
public class MIDletResourcesManager {
    
    private static final String TAG = "MIDletResourcesManager";
    
    private static MIDletResourcesManager sInstance;
    
    private ZipFile mMidletApkZip;
    private AssetManager mAssets;
    private Context mContext;
    private Vector<String> mAssetsPathsBefore;
    private Vector<String> mAssetsPathsAfter;
    
    private MIDletResourcesManager() {
    }
    
    
    public static MIDletResourcesManager getInstance() {
        if (sInstance == null) {
            sInstance = new MIDletResourcesManager();
        }
        return sInstance;
    }
    

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mAssets = mContext.getAssets();
        initMIDletApkZipFile();
    }


    public synchronized void addAssetsPathBefore(String path) {
        if (mAssetsPathsBefore == null) {
            mAssetsPathsBefore = new Vector<String>();
        }
        mAssetsPathsBefore.add(path);
    }
    
    
    public synchronized void addAssetsPathAfter(String path) {
        if (mAssetsPathsAfter == null) {
            mAssetsPathsAfter = new Vector<String>();
        }
        mAssetsPathsAfter.add(path);
    }


    public InputStream getResourceAsStream(Class<?> c, String resName) {
        
        InputStream result = null;
        
        // bail out if there's nothing to do
        if (resName == null || resName.length() == 0) {
            return null;
        }
        
        // relative names are resolved against the package of the class
        if (resName.charAt(0) != '/') {
            String baseName = c.getName();
            int index = baseName.lastIndexOf('.');
            if (index != -1) {
                baseName = baseName.substring(0, index);
                baseName = baseName.replace('.', '/');
                resName = "/" + baseName + "/" + resName;
            } else {
                resName = "/" + resName;
            }
        }
        String adaptedResName = resName.substring(1);
        adaptedResName = adaptedResName.trim();

        if (mAssetsPathsBefore != null) {
            result = locateResourceInAssetsPaths(mAssetsPathsBefore,
                    adaptedResName);
            if (result != null) {
                return result;
            }
        }
        
        if (mMidletApkZip != null) {
            try {
                result = new ZipEntryInputStream(mMidletApkZip, adaptedResName);
            } catch (IOException ioe) {
                // resource not found in zip
            }
        }
        if (result == null) {
            result = c.getResourceAsStream(resName);
            if (result != null) {
                result = new GreedyInputStream(result);
            }
        }

        // last chance, locate in assets paths added after
        if (result == null && mAssetsPathsAfter != null) {
            result = locateResourceInAssetsPaths(mAssetsPathsAfter,
                    adaptedResName);
        }
        
        return result;        
    }
    
    
    private void initMIDletApkZipFile() {
        
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(TAG, "cannot find my own package???");
        }
        if (pinfo != null) {
            ApplicationInfo ainfo = pinfo.applicationInfo;
            if (ainfo == null) {
                Log.e(TAG, "no applicationInfo in packageInfo, strange...");
            } else {
                String location = ainfo.sourceDir;
                try {
                    mMidletApkZip = new ZipFile(location);
                } catch (IOException ioe) {
                    Log.e(TAG, "cannot open zip: " + location);
                }
            }
        }
        if (mMidletApkZip == null) {
            Log.w(TAG, "cannot open zip file for MIDlet package. " + 
                    "Resource loading will be slow");
        }
    }

    
    private InputStream locateResourceInAssetsPaths(Vector<String> assetsPaths, 
            String resName) {
        
        if (mAssets == null) {
            Log.e(TAG, "no assets manager, not initialized???");
            return null;
        }

        InputStream result = null;
        for (String path : assetsPaths) {
            String assetName;
            if (!TextUtils.isEmpty(path)) {
                assetName = path + "/" + resName;
            } else {
                assetName = resName;
            }
            try {
                result = mAssets.open(assetName);
                break;
            } catch (FileNotFoundException fnfe) {
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        
        return result;
    }
}
