package bd.quantum.publication.lib;

/**
 * One file of a publication, or one downloaded file: its name, URL, size in bytes, the folder it
 * is kept in under external storage, and its index in the publication's file list.
 */
public class FileInfoHolder {
    private String fileName;
    private String fileURL;
    private long fileSize;
    private String recommendedDir;
    private int position;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getRecommendedDir() {
        return recommendedDir;
    }

    public void setRecommendedDir(String recommendedDir) {
        this.recommendedDir = recommendedDir;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getReadableFileSize() {
        return Common.humanReadableByteCount(fileSize, false);
    }
}
