/**
 * Mutable pair of a StringBuffer text and an int position, compared by content.
 */
public final class Marker {
  private StringBuffer text ;
  private int position ;
  
  public final int getPosition() {
    return position;
  }

  public final void setPosition(int position) {
    this.position = position;
  }

  public final StringBuffer getText() {
    return text;
  }

  public final void setText(StringBuffer text) {
    this.text = text;
  }

  /**
   * Compares buffer contents, not identity; obj must be a Marker and both texts non-null, or this
   * throws.
   */
  public final boolean equals(Object obj)
  {
    if(this.text.toString().equals(((Marker) obj).text.toString()) && this.position == ((Marker) obj).position)
      return true ;
    else
      return false ;
  }
}
