package com.talvatec.app.print;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of local images: its name and the paths of the images in it.
 */
public class FileTraversal {
	public String filename;
	public List<String> filecontent = new ArrayList<String>();
}
