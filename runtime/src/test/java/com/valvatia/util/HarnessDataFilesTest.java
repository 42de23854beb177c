package com.valvatia.util;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valvatia.services.base.UnitTest_TaggedData;

/** UnitTest_XmlUtil and UnitTest_TaggedData run on the shipped data files, found beside the web application as they look for them. */
public class HarnessDataFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void harnessesPassOnTheirDataFiles() throws Exception {
        File webInf = new File(folder.getRoot(), "webapp/WEB-INF");
        FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/config"), new File(webInf, "config"));
        FileUtils.copyDirectory(new File("src/main/testfiles"), folder.newFolder("testfiles"));
        System.setProperty("valvatia.rootDirectory", webInf.getPath());
        UnitTest_XmlUtil.main(new String[0]);
        UnitTest_TaggedData.main(new String[0]);
    }
}
