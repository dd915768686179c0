/*
 * Saves, reads and deletes objects in an S3-compatible bucket, using the endpoint, region, keys,
 * path-style flag, memory limit and part size from an S3Config. save buffers the incoming stream
 * and sends it with one putObject while it stays within the memory limit. Once the buffered size
 * passes that limit, save hands the buffered bytes and the rest of the stream to multipartPut.
 * multipartPut uploads them as numbered parts and then either completes the upload or aborts it on
 * failure. getStream reports a 404 from the service as FileNotFoundException.
 */
package framework.storage;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;

import framework.config.S3Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileStorageS3 implements FileStorage {
  private S3Config config;

  public FileStorageS3(S3Config s3Config) {
    super();
    this.config = s3Config;
  }

  protected String getBucket() {
    return this.config.getBucket();
  }

  /**
   * No client is cached: every call builds a new one from the config values as they are at that
   * moment.
   */
  protected AmazonS3 s3() {
    ClientConfiguration clientConfig = new ClientConfiguration();
    AwsClientBuilder.EndpointConfiguration endpointConfig = new AwsClientBuilder.EndpointConfiguration(this.config.getEndPoint(), this.config.getRegion());
    AWSCredentials awsCredentials = new BasicAWSCredentials(this.config.getAccessKey(), this.config.getSecretKey());
    AWSCredentialsProvider awsCredentialsProvider = new AWSStaticCredentialsProvider(awsCredentials);

    return AmazonS3Client.builder()
        .withEndpointConfiguration(endpointConfig)
        .withClientConfiguration(clientConfig)
        .withCredentials(awsCredentialsProvider)
        .disableChunkedEncoding()
        .withPathStyleAccessEnabled(this.config.getPathStyle()).build();

  }

  @Override
  public void save(InputStream in, String filePath) throws IOException {
    int maxMemory = this.config.getSaveMemoryMax();
    int bufferSize = 1024 * 1024;
    byte[] buffer = new byte[bufferSize];
    int bytes = 0;
    try (ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize)) {
      long totalBytes = 0;
      boolean isMemory = true;
      // The stream is read in chunks of up to 1 MiB, and each chunk is appended to the in-memory
      // buffer.
      while ((bytes = in.read(buffer)) != -1) {
        out.write(buffer, 0, bytes);
        totalBytes = totalBytes + bytes;
        // For example, with a limit of 5 MiB and reads that fill the buffer, the sixth read brings
        // totalBytes to 6 MiB. Those 6 MiB become part 1, and multipartPut reads the stream until
        // it returns -1, so the next read here ends the loop.
        if (totalBytes > maxMemory) {
          // Too large to keep in memory: upload the rest of the stream in parts
          isMemory = false;
          byte[] firstPart = out.toByteArray();
          multipartPut(firstPart, in, filePath);
        }
      }
      // Only streams that stayed within the limit reach this point. Their full length is known, so
      // it is set as the content length of a single put.
      if (isMemory) {
        byte[] allBytes = out.toByteArray();
        try (InputStream inputStream = new ByteArrayInputStream(allBytes)) {
          ObjectMetadata objectMetadata = new ObjectMetadata();
          objectMetadata.setContentLength(allBytes.length);
          s3().putObject(getBucket(), filePath, inputStream, objectMetadata);
        }
      }
    }

  }

  @Override
  public InputStream getStream(String filePath) throws IOException {
    try {
      // The caller receives the object's open content stream and is responsible for closing it.
      S3Object s3Object = s3().getObject(getBucket(), filePath);
      return s3Object.getObjectContent();
    }
    catch (AmazonS3Exception e) {
      // Only status 404 becomes FileNotFoundException. Any other service error is wrapped in an
      // IOException that keeps the original exception as its cause.
      if (e.getStatusCode() == 404) {
        throw new FileNotFoundException("File not found (" + e.getMessage() + ")");
      }
      else {
        throw new IOException("File not found", e);
      }
    }

  }

  @Override
  public void delete(String filePath) throws IOException {
    s3().deleteObject(this.getBucket(), filePath);
  }

  /**
   * Starts one multipart upload whose id ties all parts together. The already-buffered bytes go up
   * as the first part, and the rest of the stream follows in further parts. Their ETags are
   * collected so the upload can be completed.
   */
  private void multipartPut(byte[] first, InputStream in, String filePath) throws IOException {
    AmazonS3 client = s3();
    String bucket = getBucket();
    InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(bucket, filePath);
    InitiateMultipartUploadResult result = client.initiateMultipartUpload(request);
    List<PartETag> partETags = new ArrayList<>();
    try {
      // Part numbers start at 1 and go up by one for each uploaded part, so the buffered bytes are
      // always part 1.
      int partNumber = 1;
      try (InputStream partInputStream = new ByteArrayInputStream(first)) {
        final UploadPartRequest uploadRequest = new UploadPartRequest()
            .withBucketName(bucket)
            .withKey(filePath)
            .withUploadId(result.getUploadId())
            .withPartNumber(partNumber++)
            .withPartSize(first.length)
            .withInputStream(partInputStream);
        UploadPartResult uploadResult = client.uploadPart(uploadRequest);
        partETags.add(uploadResult.getPartETag());
      }

      // Partial upload
      boolean endOfStream = false;
      int partSize = this.config.getPartSize();
      byte[] part = new byte[partSize];
      // Each pass reads until at least partSize bytes are gathered, so a part can exceed partSize.
      // With a part size of 5 MiB, reads of 3 MiB and 3 MiB produce a 6 MiB part.
      while (!endOfStream) {
        int pos = 0;
        try (ByteArrayOutputStream out = new ByteArrayOutputStream(partSize)) {
          int bytes;
          while ((bytes = in.read(part)) != -1) {
            out.write(part, 0, bytes);
            pos = pos + bytes;
            if (pos >= partSize) {
              break;
            }
          }
          // bytes is -1 only when the inner loop stopped at the end of the stream rather than at
          // the break.
          if (bytes == -1) {
            endOfStream = true;
          }

          // If the stream ends exactly at a part boundary, the last pass gathers nothing, and this
          // check keeps that empty chunk from being sent as a part.
          if (pos > 0) {
            byte[] bytePart = out.toByteArray();
            try (InputStream partInputStream = new ByteArrayInputStream(bytePart)) {
              final UploadPartRequest uploadRequest = new UploadPartRequest()
                  .withBucketName(bucket)
                  .withKey(filePath)
                  .withUploadId(result.getUploadId())
                  .withPartNumber(partNumber++)
                  .withPartSize(bytePart.length)
                  .withInputStream(partInputStream);
              UploadPartResult uploadResult = client.uploadPart(uploadRequest);
              partETags.add(uploadResult.getPartETag());
            }
          }

        }
      }
      // The ETags are listed in upload order, which matches the part numbers.
      final CompleteMultipartUploadRequest compRequest = new CompleteMultipartUploadRequest(bucket, filePath,
          result.getUploadId(), partETags);
      client.completeMultipartUpload(compRequest);
    }
    catch (Exception e) {
      // Any failure after the upload has started aborts it by its id, so incomplete parts are
      // discarded, and then the exception is rethrown to the caller.
      client.abortMultipartUpload(new AbortMultipartUploadRequest(bucket, filePath, result.getUploadId()));
      throw e;
    }

  }

  public S3Config getConfig() {
    return config;
  }

}
