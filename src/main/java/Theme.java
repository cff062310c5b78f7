/*
 * Keeps a set of public static int settings with built-in defaults, and can overwrite them from a
 * record in the bundled /themes.dat resource. Callers get the single instance through getInstance
 * and call loadTheme with a record index. That method skips to the record and reads 24 four-byte
 * values in a fixed order into the static fields. Every class reading these fields therefore sees
 * the last loaded values, and any error is swallowed.
 */
import java.io.InputStream;

public final class Theme {
  /**
   * These defaults stay in effect until loadTheme overwrites them; the fields are public and
   * mutable, so other classes can also change them directly.
   */
  public static int baseColor = 0xCCB4D2FF ;
  public static int shadowColor = 0x5F00FF ;
  public static int lightColor = 0x000000 ;
  public static int darkColor = 0x000000 ;
  public static int borderColor = 0xCCB4D2 ;
  public static int textColor = 0x000000 ;
  public static int hoverColor = 0xF5F5F5 ;
  public static int focusColor = 0xCCB4D2 ;
  public static int disabledColor = 0x000000 ;
  public static int pressedColor = 0x5F00FF ;
  public static int whiteColor = 0xFFFFFF ;
  public static int highlightColor = 0x000000 ;
  public static int selectionColor = 0x8064FF ;
  public static int errorColor = 0x000000 ;
  public static int frameColor = 0xCCB4D2 ;
  public static int tabColor = 0x8064FF ;
  public static int panelColor = 0xF5F5F5 ;
  public static int tooltipColor = 0xFFFF00 ;
  /**
   * loadTheme never assigns this field, so it always keeps its initial value.
   */
  public static int keypadBackColor = 0xFFFFFF ;
  /**
   * loadTheme writes all six entries in place, row 0 first, rather than replacing the arrays.
   */
  public static int[][] gradientColors = {{128, 100, 255}, {180, 210, 255}} ;
  private static Theme instance ;
  
  private Theme()
  {
    
  }
  
  /**
   * Synchronized so two threads calling at once cannot both see null and create separate
   * instances.
   */
  public static synchronized Theme getInstance()
  {
    if(instance == null)
      instance = new Theme() ;
    
    return instance ;
  }
  
  /**
   * theme is a zero-based record index; for example, theme 2 skips 2*96 = 192 bytes and reads
   * bytes 192 to 287, while zero or a negative index reads the first record.
   */
  public final void loadTheme(int theme)
  {
    // An exception partway through leaves the fields assigned so far holding the new values and
    // the rest holding their old ones.
    try {
      // getResourceAsStream returns null when the resource is absent, so the first read throws,
      // the catch swallows it, and no field changes.
      InputStream is = this.getClass().getResourceAsStream("/themes.dat") ;
      // each theme record holds 24 four-byte values
      for(int i = 0; i < theme*96; ++i)
      {
        // Skips one byte at a time; read() returns -1 past the end rather than throwing, so an
        // index beyond the file does not fail here.
        is.read() ;
      }
      // One buffer is reused for every value, and each value is four consecutive bytes passed to
      // ByteUtils.bytesToInt.
      byte[] data = new byte[4] ;
      for(int i = 0; i < 4; ++i)
      {
        // At end of stream read() returns -1, which the byte cast stores as 0xFF, so a short file
        // yields values built from those bytes instead of an exception.
        data[i] = (byte) is.read() ;
      }
      // The assignment order must match the record layout, since the values carry no tags and are
      // placed purely by position.
      baseColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      shadowColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      lightColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      darkColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      borderColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      textColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      hoverColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      focusColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      disabledColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      pressedColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      whiteColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      highlightColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      selectionColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      errorColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      frameColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      tabColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      panelColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      tooltipColor = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      // The last six values fill gradientColors row by row, first [0][0..2] and then [1][0..2].
      gradientColors[0][0] = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      gradientColors[0][1] = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      gradientColors[0][2] = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      gradientColors[1][0] = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      gradientColors[1][1] = ByteUtils.bytesToInt(data) ;
      for(int i = 0; i < 4; ++i)
      {
        data[i] = (byte) is.read() ;
      }
      gradientColors[1][2] = ByteUtils.bytesToInt(data) ;
      is.close() ;
    } catch(Exception ignored) {
      
    }
  }
}
