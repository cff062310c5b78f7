/*
 * Timer task that calls the canvas's showLoading each time its schedule fires.
 */
import java.util.TimerTask;

final class RefreshTask extends TimerTask {
  private DictionaryCanvas owner ;
  
  public RefreshTask(DictionaryCanvas owner)
  {
    this.owner = owner ;
  }
  
  public final void run()
  {
    owner.showLoading() ;
  }
}
