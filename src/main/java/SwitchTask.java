import java.util.TimerTask;

final class SwitchTask extends TimerTask {
  private DictionaryCanvas owner ;
  private boolean startsWithFirst ;
  
  public SwitchTask(DictionaryCanvas owner, boolean startsWithFirst)
  {
    this.owner = owner ;
    this.startsWithFirst = startsWithFirst ;
  }
  
  /**
   * The flag fixed at construction picks the action for every run of this task.
   */
  public final void run()
  {
    if(startsWithFirst)
      owner.animateMarquee() ;
    else
      owner.lookupInput() ;
  }
}
