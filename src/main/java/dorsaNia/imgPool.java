/*
 * Plain record of a subject, a description, pixel dimensions and a file size, with no behaviour.
 */
package dorsaNia;

class imgPool {
	String				subject;
	String				description;
	int					sizeX;
	int					sizeY;
	int					fileSize;
}
