/*
 * Text and value helpers for homework screens: lenient number parsing, splitting multi-line answer
 * texts into one bean per line, launching the image browser, and normalizing or rounding values.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvifen.wisdomclassstu.act.common.ImageBrowserAct;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFindListTextBean;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HwTextUtils
{
    /**
     * Holds the list that splitTextBeans builds; it is replaced at the start of each call.
     */
    private static ArrayList<HwFindListTextBean> tempArr;

    public static int parseIntOrDefault(Object o, int defVal)
    {
        double d = 0.0;
        try
        {
            if (o != null && !"".equals(o.toString().trim()))
            {
                // Parsed as a double and truncated toward zero, so "3.9" gives 3 and "-2.5" gives
                // -2; non-numeric text returns defVal.
                d = Double.parseDouble(o.toString().trim());
            }
            else
            {
                return defVal;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return defVal;
        }
        return (int) d;
    }

    public static ArrayList<HwFindListTextBean> splitTextBeans(ArrayList<HwFindListTextBean> textBeans)
    {
        try
        {
            tempArr = new ArrayList<>();
            for (HwFindListTextBean temp : textBeans)
            {
                // Beans flagged "1" are kept whole, without splitting.
                if ("1".equals(temp.getIs_true()))
                {
                    tempArr.add(temp);
                    continue;
                }
                String[] split;
                String text = temp.getText();
                // CRLF is tried before LF so that "\r" isn't left at the end of each line.
                if (text.contains("\r\n"))
                {
                    split = text.split("\r\n");
                }
                else
                {
                    if (text.contains("\n"))
                    {
                        split = text.split("\n");
                    }
                    else
                    {
                        temp.setReal_text(temp.getText());
                        tempArr.add(temp);
                        continue;
                    }
                }
                // Empty lines are skipped, so "A\n\nB" gives two beans. Each new bean copies the
                // id, duration, flag, start and record duration, but not mainId or audio.
                for (int i = 0; i < split.length; i++)
                {
                    if (!split[i].isEmpty())
                    {
                        HwFindListTextBean lineBean = new HwFindListTextBean();
                        lineBean.setId(temp.getId());
                        lineBean.setDuration("" + temp.getDuration());
                        lineBean.setIs_true(temp.getIs_true());
                        lineBean.setReal_text(split[i]);
                        lineBean.setRecord_duration("" + temp.getRecord_duration());
                        lineBean.setStart("" + temp.getStart());
                        lineBean.setText(split[i]);
                        tempArr.add(lineBean);
                    }
                }
            }
        }
        catch (Exception ee)
        {
            // Any failure, such as a null text, discards all beans built so far and returns an
            // empty list.
            tempArr = new ArrayList<>();
        }
        return tempArr;
    }

    public static void openImageBrowser(Context context, ArrayList<String> imgUrls, int num, int type)
    {
        // A null or empty URL list opens nothing.
        if (imgUrls != null && imgUrls.size() > 0)
        {
            Intent intent = new Intent(context, ImageBrowserAct.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", num);
            bundle.putSerializable("imageUrls", imgUrls);
            bundle.putInt("type", type);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    public static String normalizeText(String raw)
    {
        // Only the plain space character is removed, not tabs; null becomes an empty string.
        return (raw != null) ? raw.replaceAll(" ", "").toLowerCase() : "";
    }

    public static String formatDoubleToInt(double d)
    {
        // Rounds half away from zero on the double's exact binary value, so 2.5 gives "3" and -2.5
        // gives "-3".
        return new BigDecimal(d).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
    }
}
