/*
 * Runs FileStorageS3 against an S3Proxy server in the same JVM, backed by jclouds' in-memory
 * transient blob store and started fresh for each test, and checks that small and large data read
 * back byte for byte and that missing or deleted paths are reported as not found.
 */
package framework.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import framework.config.S3Config;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Random;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FileStorageS3Test {
  /**
   * Used for both saveMemoryMax and partSize.
   */
  private static final int FIVE_MIB = 5 * 1024 * 1024;

  private BlobStoreContext context;
  private S3Proxy s3Proxy;
  private FileStorageS3 storage;

  @Before
  public void setUp() throws Exception {
    this.context = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class);
    // The container has to exist before storage calls reach it, and its name must match the bucket
    // set in the config below.
    this.context.getBlobStore().createContainerInLocation(null, "bucket");
    this.s3Proxy = S3Proxy.builder()
        .blobStore(this.context.getBlobStore())
        .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret")
        .endpoint(URI.create("http://127.0.0.1:0"))
        .build();
    this.s3Proxy.start();
    // Polls every 10 ms until the proxy reports STARTED, so getPort and the first request see a
    // running server.
    while (!"STARTED".equals(this.s3Proxy.getState())) {
      Thread.sleep(10);
    }
    S3Config config = new S3Config();
    config.setEndPoint("http://127.0.0.1:" + this.s3Proxy.getPort());
    config.setRegion("us-east-1");
    // These must match the credentials given to awsAuthentication, or requests fail
    // authentication.
    config.setAccessKey("access");
    config.setSecretKey("secret");
    config.setBucket("bucket");
    config.setPathStyle(true);
    config.setSaveMemoryMax(FIVE_MIB);
    config.setPartSize(FIVE_MIB);
    this.storage = new FileStorageS3(config);
  }

  @After
  public void tearDown() throws Exception {
    // Stops the server before closing the blob store it serves.
    this.s3Proxy.stop();
    this.context.close();
  }

  private void assertRoundTrip(byte[] data, String path) throws IOException {
    // save is given a fresh stream over the same array, so data is still intact for the
    // comparison.
    this.storage.save(new ByteArrayInputStream(data), path);
    try (InputStream in = this.storage.getStream(path)) {
      assertArrayEquals(data, in.readAllBytes());
    }
  }

  @Test
  public void savesSmallFileInOnePutAndReadsItBack() throws IOException {
    assertRoundTrip("hello S3".getBytes("UTF-8"), "docs/hello.txt");
  }

  @Test
  public void savesLargeFileInMultipartUploadAndReadsItBack() throws IOException {
    // 12 MiB + 123 = 12,583,035 bytes, above the 5 MiB saveMemoryMax and not a whole multiple of
    // partSize, leaving a short remainder after the last full 5 MiB block.
    byte[] data = new byte[12 * 1024 * 1024 + 123];
    // A fixed seed of 1 gives the same bytes on every run.
    new Random(1).nextBytes(data);
    assertRoundTrip(data, "docs/large.bin");
  }

  @Test
  public void missingOrDeletedPathIsNotFound() throws IOException {
    // A path that was never saved must raise FileNotFoundException.
    assertThrows(FileNotFoundException.class, () -> this.storage.getStream("docs/never-saved"));
    assertRoundTrip(new byte[] {1, 2, 3}, "docs/deleted.bin");
    this.storage.delete("docs/deleted.bin");
    // After delete, the same path must be reported as not found again.
    assertThrows(FileNotFoundException.class, () -> this.storage.getStream("docs/deleted.bin"));
  }
}
