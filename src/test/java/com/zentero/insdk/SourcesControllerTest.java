/*
 * Tests SourcesController on temporary download/ and load/ folders. They cover how init promotes
 * the newest files from the app's assets through download to load and refuses assets built for
 * another insdk version. They also cover how FileUtils.unzip keeps entries inside its target
 * folder and how isUpdateAvailable compares versions part by part.
 */
package com.zentero.insdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SourcesControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setFolders() {
        // BasePaths fields are static and shared, so each test points them at its own temp folder.
        // The trailing slash matters because file names are appended directly.
        BasePaths.baseFolderDownload = folder.getRoot() + "/download/";
        BasePaths.baseFolderLoad = folder.getRoot() + "/load/";
    }

    private static void write(String path, String text) throws IOException {
        // The parent folder is created first so that files can be written into download/ or load/
        // before init has made them.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * cfg.ini is JSON with resversion, outsdkversion and insdkversion keys, which is the form
     * FileUtils.parseVersionInfo reads.
     */
    private static String cfg(String outsdkVersion, String insdkVersion) {
        return "{\"resversion\":\"1.0.0\",\"outsdkversion\":\"" + outsdkVersion + "\",\"insdkversion\":\""
                + insdkVersion + "\"}";
    }

    /**
     * Every entry gets the same text, which declares insdk 1.2.0. A zip used as an APK's assets
     * therefore claims another insdk version than 1.3.0.
     */
    private static void zip(File file, String... entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(cfg("1.0.0", "1.2.0").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void initTakesTheNewestFilesAndRefusesAnotherInsdkVersion() throws Exception {
        // assets newer than download: download takes the assets' files
        write(BasePaths.baseFolderDownload + "cfg.ini", cfg("0.9.0", "1.3.0"));
        write(BasePaths.baseFolderDownload + "pro.jar", "old");
        FileUtils.copyAssetToFile(context, "res.zip", BasePaths.baseFolderDownload, "res.zip");
        // download/cfg.ini says 0.9.0 while the assets say 1.0.0. init therefore replaces
        // download's files with the assets' files and unzips res into load/res.
        SourcesController.init(context);
        assertEquals("1.0.0", SourcesController.currentConfig.outsdkVersion);
        assertEquals("1.0.0", FileUtils.parseVersionInfo(BasePaths.baseFolderDownload + "cfg.ini").outsdkVersion);
        assertTrue(new File(BasePaths.baseFolderLoad + "res").isDirectory());

        // download newer than load: load takes download's pro.jar and cfg.ini
        write(BasePaths.baseFolderLoad + "cfg.ini", cfg("1.9.0", "1.3.0"));
        // 1.10.0 against 1.9.0 shows that parts are compared as numbers. Compared as text,
        // "1.10.0" would sort before "1.9.0".
        write(BasePaths.baseFolderDownload + "cfg.ini", cfg("1.10.0", "1.3.0"));
        write(BasePaths.baseFolderDownload + "pro.jar", "new");
        SourcesController.init(context);
        assertEquals("1.10.0", SourcesController.currentConfig.outsdkVersion);
        assertEquals("1.10.0", FileUtils.parseVersionInfo(BasePaths.baseFolderLoad + "cfg.ini").outsdkVersion);
        assertEquals("new", new String(Files.readAllBytes(new File(BasePaths.baseFolderLoad + "pro.jar").toPath())));

        // assets of another insdk version are refused
        File apk = folder.newFile("other.apk");
        zip(apk, "assets/cfg.ini", "assets/pro.jar", "assets/res.zip");
        // The zip is added as an asset path, so the wrapper's getAssets() exposes its assets/
        // entries.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Context other = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // init is called directly here, so its IllegalArgumentException reaches the test. Inside
        // the container, onFoldersReady catches it and loads instead.
        assertThrows(IllegalArgumentException.class, () -> SourcesController.init(other));
    }

    @Test
    public void unzipExtractsRootFilesAndRefusesAnEntryOutsideItsFolder() throws Exception {
        File root = folder.newFile("root.zip");
        // An entry at the zip's root lands directly in the target folder.
        zip(root, "cfg.ini");
        FileUtils.unzip(root.getPath(), BasePaths.baseFolderLoad);
        assertTrue(new File(BasePaths.baseFolderLoad + "cfg.ini").isFile());

        File zip = folder.newFile("evil.zip");
        // res/ok.txt stays inside load/, but ../evil.txt would resolve one level above it, at the
        // temp root.
        zip(zip, "res/ok.txt", "../evil.txt");
        assertThrows(IOException.class, () -> FileUtils.unzip(zip.getPath(), BasePaths.baseFolderLoad));
        // The refusal happens before anything is written outside the target folder.
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());
    }

    @Test
    public void updateIsAvailableWhenAPartIsNewerForTheSameInsdkVersion() {
        VersionInfo local = version("1.0.0", "1.0.0", "1.3.0");
        // A null current config is an error, while a null latest config only means there is no
        // update.
        assertThrows(IllegalArgumentException.class, () -> SourcesController.isUpdateAvailable(null, local));
        assertFalse(SourcesController.isUpdateAvailable(local, null));
        // Newer parts under insdk 1.4.0 do not count, because an update must keep the same insdk
        // version.
        assertFalse(SourcesController.isUpdateAvailable(local, version("1.1.0", "1.1.0", "1.4.0")));
        assertTrue(SourcesController.isUpdateAvailable(local, version("1.0.0", "1.1.0", "1.3.0")));
        assertTrue(SourcesController.isUpdateAvailable(local, version("1.1.0", "1.0.0", "1.3.0")));
        assertFalse(SourcesController.isUpdateAvailable(local, version("1.0.0", "1.0.0", "1.3.0")));
        // res going back to 0.9.0 refuses the update even though outsdk rose to 1.1.0, so no part
        // may be older.
        assertFalse(SourcesController.isUpdateAvailable(local, version("0.9.0", "1.1.0", "1.3.0")));
        assertTrue(SourcesController.isUpdateAvailable(version("1.0.0", "1.9.0", "1.3.0"),
                version("1.0.0", "1.10.0", "1.3.0")));
    }

    private static VersionInfo version(String res, String outsdk, String insdk) {
        VersionInfo version = new VersionInfo();
        version.resVersion = res;
        version.outsdkVersion = outsdk;
        version.insdkVersion = insdk;
        return version;
    }
}
