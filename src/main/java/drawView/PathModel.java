package drawView;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One committed brush stroke and the paint it is drawn with.
 */
public class PathModel {

	public Path path;
	public Paint p;

	/**
	 * Keeps references, not copies: later changes to the path or paint change this stroke.
	 */
	public PathModel(Path path, Paint p) {
		this.path = path;
		this.p = p;
	}
}
