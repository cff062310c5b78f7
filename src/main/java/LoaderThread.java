import java.util.Vector;

final class LoaderThread extends Thread {
  private final RemoteLoader owner ;
  
  LoaderThread(RemoteLoader owner)
  {
    this.owner = owner ;
  }
  
  public final void run()
  {
    try {
      String url = "0123456789.111222333444555666777888999000" ;
      // The application property Links-URL, given in the JAD, points the loader at a links server.
      String setting = RemoteLoader.getMidlet(owner).getAppProperty("Links-URL") ;
      if(setting != null)
        url = setting ;
      String document = RemoteLoader.fetchContent(owner, url) ;
      // Empty or null content leaves the links unset for the fallback below.
      if(document != null && !document.equals("")) {
        Vector links = RemoteLoader.parseLinks(owner, document) ;
        RemoteLoader.setLinks(owner, links) ;
      }
    } catch (Exception e) {
      // failures fall back to the built-in links below
    } finally {
      // Runs even after an exception, so the owner always ends with a non-empty link list from
      // buildLinks.
      if(RemoteLoader.getLinks(owner) == null || RemoteLoader.getLinks(owner).size() == 0)
        RemoteLoader.setLinks(owner, RemoteLoader.buildLinks()) ;
    }
  }
}
