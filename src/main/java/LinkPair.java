/**
 * Mutable holder for two independent strings; both start as null and neither setter checks its
 * value.
 */
public final class LinkPair {
  private String first ;
  private String second ;
  
  public final String getSecond() {
    return second ;
  }

  public final void setSecond(String second) {
    this.second = second ;
  }

  public final String getFirst() {
    return first ;
  }

  public final void setFirst(String first) {
    this.first = first ;
  }
}
