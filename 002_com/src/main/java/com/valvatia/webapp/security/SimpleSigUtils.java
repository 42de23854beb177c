/*
 * Signs and verifies byte data with DSA keys loaded from two files in the configuration directory:
 * a PKCS#8 private key and an X.509 public key. The keys are parsed once and cached in static
 * fields shared by all instances. Each instance holds its own signer and verifier Signature
 * objects, chosen by the constructor type. Callers feed data with addByte or addBytes and finish
 * with signIt, or use sign and verify for one-shot work; verify takes the signature as a Base64
 * string.
 */
package com.valvatia.webapp.security;

import com.valvatia.BSConfig;
import com.valvatia.appserver.utils.FreeBase64Decoder;
import com.valvatia.appserver.utils.FreeBase64Encoder;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class SimpleSigUtils {

  public static final int TYPE_SIGNER = 0;
  public static final int TYPE_VERIFIER = 1;
  public static final int TYPE_SIGNER_VERIFIER = 2;
  
  private Signature signer = null;
  private Signature verifier = null;
  
  private static PrivateKey privateKey = null;
  private static PublicKey publicKey = null;
  private static String publicKeyStr = null;
  
  /**
   * The file names are read only when a key is first loaded, so changing them after that does not
   * replace the cached key.
   */
  protected static String privateKeyName = "privatekey.encoded";
  protected static String publicKeyName = "publickey.encoded";
  
  public SimpleSigUtils(int type) {
    // TYPE_SIGNER_VERIFIER passes both tests and builds both objects; any value other than the
    // three constants builds neither.
    if (type == TYPE_SIGNER || type == TYPE_SIGNER_VERIFIER) {
      getPrivateKey();
      try {
        signer = Signature.getInstance("SHA/DSA");
        signer.initSign(privateKey);
      } catch (Exception e) {
         throw new WebAppRuntimeException(e, "Error initializing signer.");
      }
    }
    if (type == TYPE_VERIFIER || type == TYPE_SIGNER_VERIFIER) {
      getPublicKey();
      try {
        verifier = Signature.getInstance("SHA/DSA");
        verifier.initVerify(publicKey);
      } catch (Exception e) {
        throw new WebAppRuntimeException(e, "Error initializing verifier.");
      }
    }
  }
  
  public static void setPrivateKeyName(String name) {
    privateKeyName = name;
  }
  
  public static void setPublicKeyName(String name) {
    publicKeyName = name;
  }
  
  protected synchronized void getPrivateKey() {
    if( privateKey != null ) {
      return;
    }
    try {
      byte[] bs = getKeyBytes(privateKeyName);
      PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(bs);
      KeyFactory keyFactory = KeyFactory.getInstance("DSA");
      PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);

      SimpleSigUtils.privateKey = privateKey;
    }
    catch (Exception e) {
      throw new WebAppRuntimeException(e, "Error initializing private key.");
    }
  }
  
  public static String getEncodedPublicKey() {
    if (publicKey == null) {
      getPublicKey();
    }
    return publicKeyStr;
  }
  
  protected static synchronized void getPublicKey() {
    if( publicKey != null ) {
      return;
    }
    try {
      byte[] bs = getKeyBytes(publicKeyName);
      X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(bs);
      KeyFactory keyFactory = KeyFactory.getInstance("DSA");

      PublicKey pKey = keyFactory.generatePublic(publicKeySpec);
      publicKey = pKey;
      FreeBase64Encoder encoder = new FreeBase64Encoder();
      publicKeyStr = encoder.base64EncodeToString(pKey.getEncoded());
    }
    catch (Exception e) {
      throw new WebAppRuntimeException(e, "Error initializing public key.");
    }
  }
    
  private static byte[] getKeyBytes(String filename) throws IOException {
    String path = BSConfig.getConfigFilePath(filename);
    File f = new File(path);
    int len = (int)f.length();
    FileInputStream fis = new FileInputStream(f);
    byte[] bs = new byte[len];
    int readlen = 0;
    int curpos = 0;
    while ((readlen = fis.read(bs, curpos, len - curpos)) != -1) {
      // When a read reaches the end of the buffer, the buffer doubles before the next read, so a
      // read never gets zero room. For a 100-byte file, the first read fills 100 bytes, the array
      // grows to 200, the next read returns -1, and the 200-byte array is returned as is.
      if (curpos + readlen >= len) { //double the size of byte array to ensure we have enough room. 
        byte[] newbs = new byte[len * 2];
        System.arraycopy(bs, 0, newbs, 0, len);
        bs = newbs;
        len *= 2;
      }
      curpos += readlen;
    }
    fis.close();        

    return bs;
  }
  
  /**
   * Appends to the signer's running input; signIt later signs everything added since the last
   * signature, because Signature.sign resets the object. On an instance built without a signer,
   * the null field raises an exception that is wrapped here.
   */
  public void addByte(byte b) {      
    try {
      signer.update(b);
    } catch (Exception e) {
      throw new WebAppRuntimeException(e, "Error adding byte to signer.");
    }
  }
  
  public void addBytes(byte[] bs) {      
    try {
      signer.update(bs);
    } catch (Exception e) {
      throw new WebAppRuntimeException(e, "Error adding bytes to signer: ");
    }
  }
  
  /**
   * Unlike the other methods, failures here propagate unwrapped as checked exceptions.
   */
  public byte[] signIt() throws Exception
  {     
    byte[] signature = signer.sign();
    
    return signature;
  }
  
  public boolean verify(byte[] bytes, String encodedSignature) {
    boolean verified = false;
    try {
      FreeBase64Decoder decoder = new FreeBase64Decoder();
      byte[] sig = decoder.base64Decode(encodedSignature);
      
      // The verifier is reset by verify, so each call checks only the bytes passed to it. A
      // malformed signature can surface as a wrapped exception rather than false.
      verifier.update(bytes);
      
      verified = verifier.verify(sig);
    } catch (Exception e) {
      throw new WebAppRuntimeException(e, "Unable to verify the specified signature over the specified bytes.");
    }
    return verified;
  }
  
  /**
   * Any bytes already added through addByte or addBytes are included in this signature along with
   * bs.
   */
  public byte[] sign (byte[] bs) {
    try {
      signer.update(bs);
      byte[] sig = signer.sign();
      
      return sig;
    } catch (Exception e) {
      throw new WebAppRuntimeException(e, "Unable to sign specified bytes.");
    }
  }
  
  public static void main(String[] args) {
    SimpleSigUtils ss = new SimpleSigUtils(TYPE_SIGNER_VERIFIER);
    ss.getPrivateKey();
  
  }
  
}
