/*
 * Builds an S3Config from JVM system properties, each falling back to a local default, wraps it in
 * a FileStorageS3 and runs the single command named by the first argument.
 */
package example;

import framework.config.S3Config;
import framework.datatype.MapGetter;
import framework.storage.FileStorage;
import framework.storage.FileStorageS3;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Saves, prints or deletes a file in S3, by default in the S3Proxy that the README starts:
 * save FILE PATH | get PATH | delete PATH. Settings are changed with -Ds3.endPoint=... and the like.
 */
public class FileStorageExample {

  public static void main(String[] args) throws Exception {
    Properties properties = System.getProperties();
    // MapGetter parses the boolean and int settings from their property strings, while the string
    // settings are read directly with getProperty.
    MapGetter getter = new MapGetter(properties);
    S3Config config = new S3Config();
    config.setEndPoint(properties.getProperty("s3.endPoint", "http://127.0.0.1:9000"));
    config.setRegion(properties.getProperty("s3.region", "us-east-1"));
    config.setAccessKey(properties.getProperty("s3.accessKey", "local-access"));
    config.setSecretKey(properties.getProperty("s3.secretKey", "local-secret"));
    config.setBucket(properties.getProperty("s3.bucket", "files"));
    config.setPathStyle(getter.getAsBoolean("s3.pathStyle", true));
    // The default is 5 * 1024 * 1024 = 5,242,880 bytes, and partSize uses the same value.
    config.setSaveMemoryMax(getter.getAsInt("s3.saveMemoryMax", 5 * 1024 * 1024));
    config.setPartSize(getter.getAsInt("s3.partSize", 5 * 1024 * 1024));
    FileStorage storage = new FileStorageS3(config);

    // A command other than save, get or delete matches no branch, so main returns without touching
    // storage.
    if ("save".equals(args[0])) {
      // try-with-resources closes the local file once save returns or throws.
      try (InputStream in = new FileInputStream(args[1])) {
        storage.save(in, args[2]);
      }
    }
    else if ("get".equals(args[0])) {
      try (InputStream in = storage.getStream(args[1])) {
        in.transferTo(System.out);
        // Flushing pushes the copied bytes out through System.out before the stream is closed and
        // main returns.
        System.out.flush();
      }
      catch (FileNotFoundException e) {
        System.err.println(e.getMessage());
        System.exit(1);
      }
    }
    else if ("delete".equals(args[0])) {
      storage.delete(args[1]);
    }
  }
}
