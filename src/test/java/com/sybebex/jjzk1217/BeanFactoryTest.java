/*
 * Checks the app's bean registry: a fresh DefaultBeanFactory keeps beans by name, finds them by
 * type and returns the app's singletons, and the file service bean the app registers points at the
 * app's folders and assets.
 */
package com.sybebex.jjzk1217;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import com.sybebex.jjzk1217.common.ApplicationInitWare;
import com.sybebex.jjzk1217.common.GenericActivityInitWare;
import com.sybebex.jjzk1217.factory.BeanFactoryUtils;
import com.sybebex.jjzk1217.factory.DefaultBeanFactory;
import com.sybebex.jjzk1217.file.FileOperService;
import com.sybebex.jjzk1217.thirdparty.ThirdPartShareBoard;
import com.sybebex.jjzk1217.thirdparty.wechat.WeChatApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

public class BeanFactoryTest extends AppTestBase {

    @Test
    public void beansAreKeptByNameAndFoundByType() {
        // init() must come first: it fills the factory with the app's own beans, which the asserts
        // below look up.
        DefaultBeanFactory factory = new DefaultBeanFactory();
        factory.init();
        // The object added under the taken name "weChatApi" does not displace the registered bean:
        // the lookup still gives WeChatApi's singleton.
        factory.addBean("weChatApi", new Object());
        assertSame(WeChatApi.getInstance(), factory.getBean("weChatApi", WeChatApi.class));
        StringBuilder unnamed = new StringBuilder();
        // A bean added without a name is kept under its class's full name, here
        // "java.lang.StringBuilder".
        factory.addBean(unnamed);
        assertSame(unnamed, factory.getBean(StringBuilder.class.getName(), StringBuilder.class));
        // Counts every bean that implements ApplicationInitWare, so adding or dropping such a bean
        // in init() changes the expected 2.
        assertEquals(2, factory.getBeans(ApplicationInitWare.class).size());
        assertEquals(ThirdPartShareBoard.getInstance(), factory.getBeans(GenericActivityInitWare.class).get(0));
    }

    @Test
    public void fileServiceGivesTheAppsFoldersAndAssets() {
        Application app = RuntimeEnvironment.getApplication();
        FileOperService files = BeanFactoryUtils.getBeanFactory().getBean("fileOperService", FileOperService.class);
        assertEquals(app.getCacheDir(), files.getCacheDir());
        assertEquals(new File(app.getFilesDir(), "temp"), files.getTempDir());
        // Asking for the external folder also leaves it existing as a directory, as the next
        // assert checks.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "lottery"), files.getExtFilesDir());
        assertTrue(files.getExtFilesDir().isDirectory());
        try {
            // An asset that is not there must throw IOException rather than give null.
            files.openAssetsFile("missing.txt");
            fail("no such asset");
        } catch (IOException expected) {
        }
    }
}
