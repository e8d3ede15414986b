/*
 * Builds a single shared DEFAULT set of viewing parameters once, in the static initializer, from
 * the white point, matrix and luminance held in Telemetry. The constructor only stores values;
 * every derived number comes from the static block.
 */
package app.tasks;

import shared.Telemetry;

public final class ViewingConditions {
    public static final ViewingConditions DEFAULT;
    public final float achromaticResponse;
    public final float adaptingLuminance;
    public final float baseInduction;
    public final float colorInduction;
    public final float chromaticInduction;
    public final float fourthRootLuminance;
    public final float luminanceFactor;
    public final float nonlinearity;
    public final float surround;
    public final float[] discountFactors;

    /**
     * The parameter order differs from the field order. DEFAULT passes the background ratio as
     * adaptingLuminance, 0.69 as surround and 1.0 as chromaticInduction.
     */
    public ViewingConditions(float adaptingLuminance, float achromaticResponse, float baseInduction, float colorInduction, float surround, float chromaticInduction, float[] discountFactors, float luminanceFactor, float fourthRootLuminance, float nonlinearity) {
        this.adaptingLuminance = adaptingLuminance;
        this.achromaticResponse = achromaticResponse;
        this.baseInduction = baseInduction;
        this.colorInduction = colorInduction;
        this.surround = surround;
        this.chromaticInduction = chromaticInduction;
        this.discountFactors = discountFactors;
        this.luminanceFactor = luminanceFactor;
        this.fourthRootLuminance = fourthRootLuminance;
        this.nonlinearity = nonlinearity;
    }

    static {
        float[] whitePoint = Telemetry.whitePoint;
        float luminanceLevel = (float) ((Telemetry.getLuminance() * 63.66197723675813d) / 100.0d);
        float[][] matrix = Telemetry.matrix;
        float[] firstRow = matrix[0];
        // Each channel is the dot product of the white point with one matrix row.
        float red = (whitePoint[0] * firstRow[0]) + (whitePoint[1] * firstRow[1]) + (whitePoint[2] * firstRow[2]);
        float[] secondRow = matrix[1];
        float green = (whitePoint[0] * secondRow[0]) + (whitePoint[1] * secondRow[1]) + (whitePoint[2] * secondRow[2]);
        float[] thirdRow = matrix[2];
        float blue = (whitePoint[0] * thirdRow[0]) + (whitePoint[1] * thirdRow[1]) + (whitePoint[2] * thirdRow[2]);
        float surroundFactor = 0.69f;
        // The degree is clamped to 0..1. For a luminanceLevel of 0 it is 1 -
        // 0.2777778*exp(-42/92), about 0.824.
        float degree = 1.0f - (((float) Math.exp((-luminanceLevel - 42.0f) / 92.0f)) * 0.2777778f);
        if (degree > 1.0f) {
            degree = 1.0f;
        } else if (degree < 0.0f) {
            degree = 0.0f;
        }
        // Each factor blends 100/channel with 1 by degree: a degree of 1 gives 100/channel, and a
        // degree of 0 gives 1.
        float[] rgbFactors = {((100.0f / red) * degree) + 1.0f - degree, ((100.0f / green) * degree) + 1.0f - degree, ((100.0f / blue) * degree) + 1.0f - degree};
        float base = 1.0f / ((luminanceLevel * 5.0f) + 1.0f);
        float baseFourth = base * base * base * base;
        float remainder = 1.0f - baseFourth;
        // When luminanceLevel is 0, base is 1 and remainder is 0, so the result is 0.
        float luminanceAdaptation = (0.1f * remainder * remainder * ((float) Math.cbrt(luminanceLevel * 5.0d))) + (baseFourth * luminanceLevel);
        float backgroundRatio = Telemetry.getLuminance() / whitePoint[1];
        // A background ratio of 1 gives an induction of 0.725 and, in the constructor call below,
        // a nonlinearity of sqrt(1)+1.48 = 2.48.
        float induction = 0.725f / ((float) Math.pow(backgroundRatio, 0.2d));
        float[] adapted = {(float) Math.pow(((rgbFactors[0] * luminanceAdaptation) * red) / 100.0d, 0.42d), (float) Math.pow(((rgbFactors[1] * luminanceAdaptation) * green) / 100.0d, 0.42d), (float) Math.pow(((rgbFactors[2] * luminanceAdaptation) * blue) / 100.0d, 0.42d)};
        // Each compressed value rises toward 400; an adapted value of 27.13 gives exactly 200.
        float[] compressed = {(adapted[0] * 400.0f) / (adapted[0] + 27.13f), (adapted[1] * 400.0f) / (adapted[1] + 27.13f), (400.0f * adapted[2]) / (adapted[2] + 27.13f)};
        // achromaticResponse weights the compressed channels 2 : 1 : 0.05 and scales the sum by
        // induction, which is also stored as both baseInduction and colorInduction.
        DEFAULT = new ViewingConditions(backgroundRatio, ((compressed[0] * 2.0f) + compressed[1] + (compressed[2] * 0.05f)) * induction, induction, induction, surroundFactor, 1.0f, rgbFactors, luminanceAdaptation, (float) Math.pow(luminanceAdaptation, 0.25d), ((float) Math.sqrt(backgroundRatio)) + 1.48f);
    }
}
