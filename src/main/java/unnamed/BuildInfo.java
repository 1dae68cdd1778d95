/*
 * Holds build metadata as OTString constants, each built from a literal that ends in a NUL
 * character. getVersion and getCommitHash expose two of them.
 */
package unnamed;

public final class BuildInfo
  extends ComparableObject
{
  
  @Override
  public final void finalize()
  {
    this.buildDate = null;
    
    this.version = null;
    
    this.buildNumber = null;
  }
  
  public final OTString getVersion()
  {
    return this.version;
  }
  
  public final OTString getCommitHash()
  {
    return this.commitHash;
  }
  
  private int seedA = 7;
  private int seedB = 9;
  private int seedC = 6;
  private int seedD = 0;
  /**
   * buildHashSource is initialized from this field, so the two share one OTString object. Field
   * initializers run in textual order, so buildId must stay declared above it or the copy would be
   * null.
   */
  private OTString buildId = new OTString("3523a39 \0".toCharArray());
  // The build id whose hash start-up compares with the one stored at the last run.
  public OTString buildHashSource = this.buildId;
  
  public OTString commitHash = new OTString("c4c657e \0".toCharArray());
  private int seedE = 158;
  public OTString version = new OTString("7.9.6.0\0".toCharArray());
  
  private OTString buildNumber = new OTString("1\0".toCharArray());
  private OTString buildDate = new OTString("Wednesday, May 19, 2021 at 22:19:04\0".toCharArray());
  
  private OTString buildStatus = new OTString("?\0".toCharArray());
}
