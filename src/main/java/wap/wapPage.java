package wap;

/**
 * One WAP page: its name and its objects.
 */
class wapPage
{
   String            name;
   int               objektAnzahl      = 0;
   wapObj            objekt[]          = new wapObj[50];
}
