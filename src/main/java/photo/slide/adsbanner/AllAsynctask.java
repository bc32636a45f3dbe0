package photo.slide.adsbanner;

/**
 * Holds no members.
 */
public class AllAsynctask  {

}
