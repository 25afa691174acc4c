package unnamed;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyledDocument;

/**
 * Linear undo list in a fixed array. cursor is the current entry, tail the last redoable one, and
 * limit the highest index. Entry 0 is always a snapshot, since init writes one there and
 * dropOldest turns the new entry 0 into one. undo relies on this to stop its backward search.
 */
public class UndoHistory
{

    // Members
    public HistoryEntry[] states;
    public int            cursor;
    public int            limit;
    public int            tail;
    public ImageEditorPanel target;

    // Methods

    // initialise with max Undos
    public UndoHistory(int size, ImageEditorPanel panel,
                       Scene scene) {
        target   = panel;
        limit  = size - 1;
        states = new HistoryEntry[size];
        initHistory(scene);
    }

    // check for the dropping of a state
    public final void dropOldest() {

        // limit is the max size
        if(cursor == limit) {

            // save as a new snapshot
            cursor          = 0;
            states[1].scene = redo(states[0].scene);
            states[1].kind  = HistoryEntry.KIND_SNAPSHOT;    // save this record

            // 'unplug' the leading object
            cursor = limit;
            for(int i = 1; i <= limit; i++) {
                states[i - 1] = states[i];
            }
            states[limit] = new HistoryEntry();

            // set the tail and cursor
            cursor--;
            tail = cursor;
        }
    }

    /**
     * Overwrites the next slot and makes it the tail, dropping any redo entries beyond it. The
     * point is copied so later moves do not alter the record.
     */
    public final void recordPointChange(int itemIndex, Point position) {
        dropOldest();
        cursor++;
        states[cursor].kind      = HistoryEntry.KIND_POINT;
        states[cursor].point     = new Point(position);
        states[cursor].itemIndex = itemIndex;

        // set the tail
        tail = cursor;
    }

    /**
     * Serialization round trip gives a deep copy, so later edits to the live scene do not change
     * the record. The transient listener is not carried over.
     */
    public final void recordSnapshot(Scene scene) {

        // save the entire image state
        dropOldest();
        cursor++;

        // create a copy of the object
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytesOut);

            out.writeObject(scene);
            out.close();

            // reassign
            byte[] bytes = bytesOut.toByteArray();

            bytesOut.close();
            // bytesOut.size() still equals bytes.length here, since closing a
            // ByteArrayOutputStream has no effect.
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes, 0,
                                               bytesOut.size());
            ObjectInputStream inserializer = new ObjectInputStream(bytesIn);

            states[cursor].scene = (Scene) inserializer.readObject();
            states[cursor].kind  = HistoryEntry.KIND_SNAPSHOT;

            // set the tail
            tail = cursor;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the attributes stored in the entry at cursor to the selected sprite's document, from
     * offset 1 to the text length, replacing what is there. Acts only on text sprites (TYPE_TEXT)
     * and returns their editor, otherwise null.
     */
    public final ShapeSource applyParagraphAttributes(Scene scene) {

        // fetch the document from the styled document editor
        if(scene.items[scene.selected].kind == Sprite.TYPE_TEXT) {
            if(scene.items[scene.selected].editor != null) {
                if(scene.selected != -1) {
                    scene.items[scene.selected].editor
                        .getStyledDocument().setParagraphAttributes(1,
                            scene.items[scene.selected].editor
                                .getText().length(),
                                    states[cursor].attributes, true);

                    return scene.items[scene.selected].editor;
                }
            }
        }
        return null;
    }

    /**
     * Stores a reference to the live scene, not a copy, plus a copy of the first paragraph's
     * attributes. tail moves only when attributes were captured. Needs a valid selection.
     */
    public final void recordTextAttributes(Scene scene) {

        // save a small subelement for managing text attributes
        dropOldest();
        cursor++;

        // set up the record
        states[cursor].scene = scene;
        states[cursor].kind  = HistoryEntry.KIND_TEXT;

        // fetch the document from the styled document editor
        if(scene.items[scene.selected].kind == Sprite.TYPE_TEXT) {
            if(scene.items[scene.selected].editor != null) {
                AttributeSet attr =
                    scene.items[scene.selected].editor
                        .getStyledDocument().getParagraphElement(0)
                        .getAttributes().copyAttributes();

                states[cursor].setAttributes(attr);

                // set the tail
                tail = cursor;
            }
        }
    }

    /**
     * Stores the live scene reference and a copy of the selected shape's style fields; tail moves
     * only for shapes.
     */
    public final void recordShapeAttributes(Scene scene) {

        // save a small subelement for managing shape attributes
        dropOldest();
        cursor++;

        // set up the record
        states[cursor].scene = scene;
        states[cursor].kind  = HistoryEntry.KIND_ATTRIBUTES;

        if(scene.items[scene.selected].isShape()) {

            // copy all the attributes of the shape into the state record
            states[cursor].copyStateFrom(scene.items[scene.selected]);

            // set the tail
            tail = cursor;
        }
    }

    /**
     * Searches back from cursor-1 for the nearest entry of a replayable kind, skipping point,
     * selection, move and empty entries, then redoes from there up to cursor-1. Example: [SNAP,
     * POINT, POINT] with cursor 2 restores the snapshot, reapplies entry 1 and ends with cursor 1.
     * Callers must use the returned scene, which may be a new object.
     */
    public final Scene undo(Scene scene) {

        // no undo on earliest snapshot
        if(cursor >= 1) {

            // set the cursor position
            int start = (cursor - 1);
            int pos = start;

            // find the first preceeding enabled snapshot; a layer move is replayed from the state
            // before it, never applied again to the live scene
            while((states[pos].kind != HistoryEntry.KIND_SNAPSHOT)
                    && (states[pos].kind != HistoryEntry.KIND_ATTRIBUTES)
                    && (states[pos].kind != HistoryEntry.KIND_TEXT)) {
                pos--;
            }

            // replay the states from the found snapshot up to the start
            cursor = pos - 1;
            for(int i = pos; i <= start; i++) {
                scene = redo(scene);
            }
        }

        // replace the listener (is lost on serialisation)
        scene.addChangeListener(target.layerSelectionListener);

        // return the amended image.
        return scene;
    }

    /**
     * Advances cursor and applies that entry. Snapshots are copied again so the stored scene stays
     * untouched by later edits. The listener is re-added because a deserialized scene has none.
     */
    public final Scene redo(Scene scene) {

        // anything to redo
        if(cursor < tail) {

            cursor++;
            switch(states[cursor].kind) {
            case HistoryEntry.KIND_SNAPSHOT :
                try {

                    // deep copy the object to get clean object references
                    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                    ObjectOutputStream out = new ObjectOutputStream(bytesOut);

                    out.writeObject(states[cursor].scene);
                    out.close();

                    // reassign
                    byte[] bytes = bytesOut.toByteArray();

                    bytesOut.close();
                    ByteArrayInputStream bytesIn =
                        new ByteArrayInputStream(bytes, 0, bytesOut.size());
                    ObjectInputStream inserializer =
                        new ObjectInputStream(bytesIn);

                    scene = (Scene) inserializer.readObject();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case HistoryEntry.KIND_POINT :

                // set the positions of objects that were there before
                if(scene.items[states[cursor].itemIndex] != null) {

                    // moving point state
                    scene.items[states[cursor].itemIndex]
                        .setPosition(states[cursor].point);
                }
                break;
            case HistoryEntry.KIND_TEXT :

                // nothing to do without a selection
                if(scene.selected == -1) {
                    break;
                }

                scene.items[scene.selected].editor =
                    applyParagraphAttributes(scene);
                scene.items[scene.selected].renderTextImage(false);
                break;
            case HistoryEntry.KIND_MOVE_DOWN :
                if(scene.selected != -1) {
                    scene.moveDown(scene.selected);
                }
                break;
            case HistoryEntry.KIND_MOVE_UP :
                if(scene.selected != -1) {
                    scene.moveUp(scene.selected);
                }
                break;
            case HistoryEntry.KIND_ATTRIBUTES :
                if(scene.selected != -1) {

                    // needs to set all attributes in the object
                    scene.items[scene.selected].direction =
                        states[cursor].direction;
                    scene.items[scene.selected].strokeWidth =
                        states[cursor].strokeWidth;
                    scene.items[scene.selected].foreColor =
                        states[cursor].foreColor;
                    scene.items[scene.selected].fillColor =
                        states[cursor].fillColor;
                    scene.items[scene.selected].arcSize =
                        states[cursor].arcSize;
                    scene.items[scene.selected].dashStyle =
                        states[cursor].dashStyle;
                    scene.items[scene.selected].filled =
                        states[cursor].filled;
                    scene.items[scene.selected].antialias =
                        states[cursor].antialias;

                    // refresh the image
                    scene.items[scene.selected].refreshImage();
                }
                break;
            default :
            }
        }

        // replace the listener (is lost on serialisation)
        scene.addChangeListener(target.layerSelectionListener);

        // return the scene
        return scene;
    }

    /**
     * Resets to the single initial snapshot at index 0. limit must already be set.
     */
    public final void initHistory(Scene scene) {
        cursor = -1;
        tail   = cursor;
        for(int i = 0; i <= limit; i++) {
            states[i] = new HistoryEntry();
        }
        recordSnapshot(scene);
    }

    /**
     * Stores the live scene reference, the kind and the current selection; redo replays move kinds
     * against the scene's own selection.
     */
    public final void recordAction(int kind, Scene scene) {
        dropOldest();
        cursor++;
        states[cursor].scene         = scene;
        states[cursor].kind          = kind;
        states[cursor].selectedIndex = scene.selected;

        // set the tail
        tail = cursor;
    }

    /**
     * Kinds in slot order, each followed by a space, for example "1 2 2 0 0 ".
     */
    public final String describe() {

        // return all the state kinds
        StringBuffer theStates = new StringBuffer();

        for(int i = 0; i < states.length; i++) {
            theStates.append(states[i] + " ");
        }
        return theStates.toString();
    }

    // Inner class
    /**
     * One history slot. kind 0 marks an unused slot, and which fields are meaningful depends
     * on kind.
     */
    public class HistoryEntry
    {

        // Fields
        public int                 kind                = 0;
        public Scene        scene;
        public Sprite spriteSnapshot;
        public Sprite spriteBackup;
        public StyledDocument        document            = null;
        public AttributeSet          attributes          = null;
        public int spareA;
        public int spareB;
        public int selectedIndex;
        public java.awt.Point                 anchor;
        public java.awt.Point                 point;
        public int                 itemIndex;
        public int                 spareC              = 0;
        public int                 direction;
        public int                 strokeWidth;
        public java.awt.Color                 foreColor;
        public java.awt.Color                 fillColor;
        public int                 arcSize;
        public int                 dashStyle;
        public boolean             filled;
        public boolean             rendered            = false;
        public boolean             antialias           = true;
        public boolean             enabled             = true;

        // canonical state tags
        public static final int KIND_SNAPSHOT    = 1;
        public static final int KIND_POINT       = 2;
        public static final int KIND_SELECTION   = 3;
        public static final int KIND_TEXT        = 4;
        public static final int KIND_ATTRIBUTES  = 5;
        public static final int KIND_MOVE_DOWN   = 6;
        public static final int KIND_MOVE_UP     = 7;

        // Methods
        public final void setAttributes(AttributeSet a) {
            attributes = a;
        }

        public final void copyStateFrom(Sprite sprite) {
            direction   = sprite.direction;
            strokeWidth = sprite.strokeWidth;
            foreColor   = sprite.foreColor;
            fillColor   = sprite.fillColor;
            arcSize     = sprite.arcSize;
            dashStyle   = sprite.dashStyle;
            filled      = sprite.filled;
            antialias   = sprite.antialias;
        }

        @Override
        public final String toString() {
            // Only the kind, which is what describe lists.
            return String.valueOf(kind);
        }
    }
}
