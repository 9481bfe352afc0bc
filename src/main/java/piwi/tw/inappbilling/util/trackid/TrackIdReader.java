/*
 * Reads the tracking id text from the ManageOperate.xml asset using an XPath query. A missing
 * asset surfaces as IOException, and a bad query as XPathExpressionException.
 */
package piwi.tw.inappbilling.util.trackid;

import android.content.Context;

import java.io.IOException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

public final class TrackIdReader
{
    /**
     * 從assets中的ManageOperate.xml讀取TRACKID
     */
    public static String readTrackId(Context context) throws IOException, XPathExpressionException
    {
        InputSource file = new InputSource(context.getResources().getAssets()
                        .open("ManageOperate.xml"));
        XPath xPath = XPathFactory.newInstance().newXPath();
        // Evaluated as a string, so an absent TRACKID node gives an empty string rather than null.
        return xPath.evaluate("/ROOT/TRACKID/text()", file);
    }
}
