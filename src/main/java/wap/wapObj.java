package wap;

/**
 * One switchable object of a WAP page: its name and its group address as text.
 */
class wapObj
{
   String            name;
   String            adresse;
}
