/*
 * Adapts a libGDX Sprite to the Universal Tween Engine: for a tween type, getValues copies the
 * sprite's current position, scale, rotation or alpha into the array and returns how many slots it
 * used, and setValues writes the interpolated values back in the same slot order. The two switches
 * must stay in step, type for type.
 */
package go.play.matchx.helper;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Tween types: 1 position (x, y), 3 scale (x, y), 4 rotation, 5 alpha.
 */
public class SpriteAccessor implements TweenAccessor<Sprite> {
    @Override
    public int getValues(Sprite target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case 1:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;
            case 3:
                returnValues[0] = target.getScaleX();
                returnValues[1] = target.getScaleY();
                return 2;
            case 4:
                returnValues[0] = target.getRotation();
                return 1;
            case 5:
                returnValues[0] = target.getColor().a;
                return 1;
            // Type 2 and any other unlisted type fill nothing and report -1.
            default:
                return -1;
        }
    }

    @Override
    public void setValues(Sprite target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case 1:
                target.setPosition(newValues[0], newValues[1]);
                break;
            case 3:
                target.setScale(newValues[0], newValues[1]);
                break;
            case 4:
                target.setRotation(newValues[0]);
                break;
            case 5:
                // Alpha is written together with the colour's own red, green and blue, so only the
                // transparency changes.
                Color color = target.getColor();
                target.setColor(color.r, color.g, color.b, newValues[0]);
                break;
        }
    }
}
