/*
 * Holds one row for ParamAdapter: an image resource, a title, selected and enabled flags, and an
 * id that the first constructor sets to -1.
 */
package dje073.android.audiorecorder;

class Param 
{
	int Img_ ; 
	int id_ ;
	String Titre_ ;
	boolean bSelected_ ;
	boolean bEnabled_ ;
	
	Param(int img, String titre, boolean selected, boolean enable)
	{
		Img_ = img ;
		id_ = -1 ;
		Titre_ = titre ;
		bSelected_ = selected ;
		bEnabled_ = enable ;
	}
	
	Param(int img, int id, String titre, boolean selected)
	{
		Img_ = img ;
		id_ = id ;
		Titre_ = titre ;
		bSelected_ = selected ;
		bEnabled_ = true ;
	}
}
