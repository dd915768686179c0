/*
 * Declares path-addressed file storage: write a stream to a path, open a path for reading, delete
 * a path, each possibly throwing IOException.
 */
package framework.storage;

import java.io.IOException;
import java.io.InputStream;

public interface FileStorage {
  void save(InputStream in, String filePath) throws IOException;

  InputStream getStream(String filePath) throws IOException;

  void delete(String filePath) throws IOException;
}
