/*
 * Parses a CSS file into a list of CSSStyle objects, one for each brace block. parse joins the
 * trimmed lines into one string, and getComment records each comment's text by its offset in that
 * string. obtainCSS then strips those texts, clears the static vectors and hands the rest to
 * getCSS, which separates selectors from bodies; initAttr turns each body into name and value
 * pairs. A missing file or a read error yields null.
 */
package com.milelio.syb.util;

import com.milelio.syb.logic.model.css.CSSStyle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CssUtil {

    /**
     * These vectors hold comment positions and texts between getComment and removeComment; they
     * are static, so obtainCSS must clear them before the next parse.
     */
    private static Vector<Integer> start = new Vector<Integer>();
    private static Vector<Integer> end = new Vector<Integer>();
    private static Vector<String> comment = new Vector<String>();

    public static List<CSSStyle> parse(File file) {
        List<CSSStyle> result = null;
        if (file.exists()) {
            InputStream is = null;
            try {
                StringBuffer sb = new StringBuffer();
                is = new FileInputStream(file);
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is), 8192);
                String line;
                // i is the offset of the current line within sb, counting trimmed lengths only,
                // because no newlines are appended.
                int i = 0;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    sb.append(line);
                    getComment(line, i, sb);
                    i += line.length();
                }
                is.close();
                result = obtainCSS(sb.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取主串里的注释
     */
    private static void getComment(String string, int index, StringBuffer sb) {
        char[] temp = string.toCharArray();
        int len = temp.length;
        for (int i = 0; i < len - 1; i++) {
            if (temp[i] == '/' && temp[i + 1] == '*') {
                start.add(i + index);
            } else if (temp[i] == '*' && temp[i + 1] == '/') {
                end.add(index + i + 1); // 结束位置
                // A closing marker is paired with the most recently recorded opening.
                int start_ = start.lastElement();
                String content = sb.toString();
                comment.add(content.substring(start_, index + i + 2));
            }
        }
    }

    /**
     * 去掉注释后解析出CSSStyle列表
     */
    private static List<CSSStyle> obtainCSS(String data) {
        String total = removeComment(data);
        start.clear();
        end.clear();
        comment.clear();
        return getCSS(total);
    }

    private static String removeComment(String data) {
        Iterator<String> itr = comment.iterator();
        while (itr.hasNext()) {
            String s = itr.next();
            // Every occurrence of each recorded comment text is removed, not only the one at its
            // recorded offset.
            data = data.replace(s, "");
        }
        return data;
    }

    /**
     * 从数据头开始判断当前是selector还是attribute值
     */
    private static List<CSSStyle> getCSS(String data) {
        List<CSSStyle> list = new ArrayList<CSSStyle>();

        char[] temp = data.toCharArray();
        int size = temp.length;
        boolean isFirst = true; // 第一个CSSStyle
        CSSStyle style = null;
        int startIndex = 0, endIndex = 0;
        for (int i = 0; i < size; i++) {
            if (temp[i] == '{') {
                startIndex = i;
                if (isFirst) {
                    isFirst = false;
                    // The first selector runs from the start of the text; each later one starts
                    // just after the previous '}'. In "a{color:red}b{x:y}" the second selector is
                    // substring(12, 13), which is "b".
                    String name = data.substring(0, i).toLowerCase().trim();
                    style = new CSSStyle(name);
                } else {
                    String name = data.substring(endIndex + 1, i).toLowerCase()
                            .trim();
                    style = new CSSStyle(name);
                }

            } else if (temp[i] == '}') {
                endIndex = i;
                // The body between the braces becomes attributes and is lowercased only in its
                // names.
                String attr = data.substring(startIndex + 1, endIndex);
                initAttr(style, attr);
                list.add(style);
            }
        }

        return list;
    }

    private static void initAttr(CSSStyle style, String data) {
        String[] attrs = data.split(";");
        int size = attrs.length;
        for (int i = 0; i < size; i++) {
            // Entries without a colon, such as the empty piece after a trailing ';', are skipped.
            if (attrs[i].contains(":")) {
                // split at the first colon only so values like url(http://...) stay whole
                String[] content = attrs[i].split(":", 2);
                // Names are lowercased and trimmed; values are only trimmed, so their case is
                // kept.
                style.addValue(content[0].toLowerCase().trim(), content[1]
                        .trim());
            }
        }

    }

}
