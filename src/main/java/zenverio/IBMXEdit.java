package zenverio;

/**
 * What the service editors call on the window that holds them.
 */
public interface IBMXEdit
{
  /**
   * Reloads the service list, after a new service has been stored.
   */
  public void getObjekte();
}
