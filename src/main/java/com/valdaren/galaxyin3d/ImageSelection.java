/*
 * Acts as both the handler and the Transferable it hands out. createTransferable builds a fresh
 * instance that holds the image of the source view. That instance then answers the flavor queries.
 * Only copying is offered.
 */
package com.valdaren.galaxyin3d;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * The TransferHandler of the Galaxy and Sky views: copies the image of the part
 * of the view that is visible.
 */
public class ImageSelection extends TransferHandler implements Transferable
{
	private Image image;

	public int getSourceActions(JComponent comp)
	{
		return COPY;
	}

	protected Transferable createTransferable(JComponent comp)
	{
		ImageSelection selection = new ImageSelection();
		// Every component that is not a Galaxy2DView is cast to SkyMapView, so this handler works
		// only on those two view types.
		if (comp instanceof Galaxy2DView)
			selection.image = ((Galaxy2DView)comp).getImage();
		else
			selection.image = ((SkyMapView)comp).getImage();
		return selection;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] {DataFlavor.imageFlavor};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return DataFlavor.imageFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		// Only imageFlavor is served; any other flavor throws.
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return image;
	}
}
