/*
 * Holds the endpoint, credentials, bucket and upload sizes that a FileStorageS3 is constructed
 * from, as a plain mutable bean with one getter and setter per field and no checks, so null
 * strings or zero sizes are stored as given.
 */
package framework.config;

public class S3Config {
  private String endPoint;
  private String region;
  private String accessKey;
  private String secretKey;
  private String bucket;
  /**
   * A primitive field, so it reads false until setPathStyle is called; the example and the test
   * both set it to true.
   */
  private boolean pathStyle;
  /**
   * Both sizes read 0 until set; the example and the test give each 5 * 1024 * 1024 = 5,242,880
   * bytes.
   */
  private int saveMemoryMax;
  private int partSize;

  public String getEndPoint() {
    return this.endPoint;
  }

  public void setEndPoint(String endPoint) {
    this.endPoint = endPoint;
  }

  public String getRegion() {
    return this.region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public String getAccessKey() {
    return this.accessKey;
  }

  public void setAccessKey(String accessKey) {
    this.accessKey = accessKey;
  }

  public String getSecretKey() {
    return this.secretKey;
  }

  public void setSecretKey(String secretKey) {
    this.secretKey = secretKey;
  }

  public String getBucket() {
    return this.bucket;
  }

  public void setBucket(String bucket) {
    this.bucket = bucket;
  }

  public boolean getPathStyle() {
    return this.pathStyle;
  }

  public void setPathStyle(boolean pathStyle) {
    this.pathStyle = pathStyle;
  }

  public int getSaveMemoryMax() {
    return this.saveMemoryMax;
  }

  public void setSaveMemoryMax(int saveMemoryMax) {
    this.saveMemoryMax = saveMemoryMax;
  }

  public int getPartSize() {
    return this.partSize;
  }

  public void setPartSize(int partSize) {
    this.partSize = partSize;
  }

}
