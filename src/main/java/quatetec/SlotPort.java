/*
 * Describes a slot port as a rectangular opening sized by a Dimensions object, whose depth serves
 * as the port length, plus the list of Size pieces it is built from.
 */
package quatetec;

import java.util.ArrayList;

public class SlotPort implements Port
{

	private Dimensions dimension;
	private ArrayList<Size> pieces;
	
	public SlotPort(Dimensions d, ArrayList<Size> pieces)
	{
		this.dimension = d;
		this.pieces = pieces;
	}
	
	public boolean lPort()
	{
		// An empty or single-piece list gives false.
		return (pieces.size()>1);
	}
	
	public ArrayList<Size> getPieces()
	{
		return pieces;
	}
	
	public Dimensions getDimension()
	{
		return dimension;
	}
	
	public void setDimension(Dimensions d)
	{
		this.dimension = d;
	}

	@Override
	public double getCrossSectionalArea() 
	{
		return dimension.getWidth()*dimension.getHeight();
	}

	@Override
	public double getWidth() 
	{
		return dimension.getWidth();
	}
	
	@Override
	public double getHeight()
	{
		return dimension.getHeight();
	}

	@Override
	public double getLength() 
	{
		return dimension.getDepth();
	}
	
	
	// the ratio of the height to the width.
	@Override
	public double getPortRatio()
	{
		// For example, height 2 over width 10 gives 0.2.
		return dimension.getHeight()/dimension.getWidth();
	}
}
