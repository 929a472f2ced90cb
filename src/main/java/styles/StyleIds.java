/*
 * Four integer style resource IDs kept as constants in an abstract class, so other code can apply
 * styles by reference.
 */
package styles;

public abstract class StyleIds {
    public static final int styleFirst = 2131820922;
    public static final int styleSecond = 2131820975;
    public static final int styleThird = 2131820987;
    public static final int styleFourth = 2131820988;

}
