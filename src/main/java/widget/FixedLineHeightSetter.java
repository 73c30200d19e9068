/*
 * Single-method interface for objects that accept a line height given in pixels.
 */
package widget;

public interface FixedLineHeightSetter
{
    void setFixedLineHeight(int lineHeightPx);
}
