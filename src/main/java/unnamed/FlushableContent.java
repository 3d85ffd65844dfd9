/*
 * A content element that can be marked complete and have its content flushed.
 */
package unnamed;

public abstract interface FlushableContent
  extends ContentElement
{
  public abstract boolean isComplete();
  
  public abstract void setComplete(boolean paramBoolean);
  
  public abstract void flushContent();
}
