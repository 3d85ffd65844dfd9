package unnamed;

import com.dalronia.carrytreasure.bean.team.FileBean;

import java.util.List;

/**
 * Files chosen for upload, and the page they are for (pageType, also read as source:
 * "datalib", "folderdetail"); the list is also read as files.
 */
public class FileChooseEvent {
    private String pageType;
    private List<FileBean> fileList;

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getSource() {
        return pageType;
    }

    public List<FileBean> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileBean> fileList) {
        this.fileList = fileList;
    }

    public List<FileBean> getFiles() {
        return fileList;
    }
}
