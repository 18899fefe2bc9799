package model;

/**
 * Update notice read from the version XML: a flag ("1" means a newer version is offered), a dialog
 * title and message, and the store URL. The flag starts empty, never null.
 */
public class UpdateInfo {
  /**
   * Every field starts as an empty string, so the getters return non-null values until a setter is
   * given null.
   */
  private String flag = "";
  private String title = "";
  private String message = "";
  private String url = "";

  public String getFlag() {
    return flag;
  }

  public void setFlag(String flag) {
    this.flag = flag;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
