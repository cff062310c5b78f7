/*
 * Timer task that, each time it fires, makes the canvas either animate its marquee or look up
 * input, with the choice fixed at construction.
 */
import java.util.TimerTask;

final class SwitchTask extends TimerTask {
  private DictionaryCanvas owner ;
  private boolean animatesMarquee ;
  
  public SwitchTask(DictionaryCanvas owner, boolean animatesMarquee)
  {
    this.owner = owner ;
    this.animatesMarquee = animatesMarquee ;
  }
  
  public final void run()
  {
    if(animatesMarquee)
      owner.animateMarquee() ;
    else
      owner.lookupInput() ;
  }
}
