/*
 * Tests the decode task. It reads an obscured password from obscurePW and sets the Ant property
 * "password" to the plain text. This must work with or without the prefix the configuration writes
 * before obscured values, and an empty value must give an empty string.
 */
package com.valvatia.anttasks;

import static org.junit.Assert.assertEquals;

import com.valvatia.BSConfig;
import com.valvatia.util.SimpleObscureHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DecodeTaskTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void setsPasswordPropertyToThePlainPassword() throws Exception
  {
    // The input is made by SimpleObscureHandler, so the test holds no encoded text of its own.
    String obscured = new SimpleObscureHandler().obscure("s3cret pw");
    String password = AntBuild.run(tmp.getRoot(), "<decode obscurePW='" + obscured + "'/>").getProperty("password");
    assertEquals("s3cret pw", password);
  }

  @Test
  public void stripsTheObscuredPrefixTheConfigurationWrites() throws Exception
  {
    String obscured = BSConfig.OBSCURED_VALUE_PREFIX + new SimpleObscureHandler().obscure("s3cret pw");
    assertEquals("s3cret pw", AntBuild.run(tmp.getRoot(), "<decode obscurePW='" + obscured + "'/>").getProperty("password"));
  }

  @Test
  public void setsPasswordPropertyToAnEmptyStringForAnEmptyValue() throws Exception
  {
    assertEquals("", AntBuild.run(tmp.getRoot(), "<decode obscurePW=''/>").getProperty("password"));
  }
}
