/*
 * Tests that drive SubwooferManagementController against a fresh copy of the database. Each test
 * builds the window with a Done press already queued, then calls its public add methods. The
 * private list loaders are called by reflection to refresh the lists, and the test checks the
 * combo boxes, the spec fields and the tree that Quatetec reads back from the stored rows.
 */
package quatetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static quatetec.TestSupport.onFx;

import java.lang.reflect.Method;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Subwoofer > Management System: the methods its buttons and lists call.
 */
class SubwooferManagementTest {

    /** Presses Done in the open management window. */
    static void pressDone() {
        // Every open window is scanned, and Done is pressed in each Stage that carries the
        // management title.
        for (Window w : Window.getWindows()) {
            if (w instanceof Stage && "Subwoofer Management System".equals(((Stage) w).getTitle())) {
                TestSupport.click(TestSupport.node(w.getScene().getRoot(), Button.class, "Done"));
            }
        }
    }

    /**
     * A new controller is built before every test, so no test sees another's window state.
     */
    SubwooferManagementController window;

    @BeforeEach
    void open() throws Exception {
        // The working directory is replaced before the controller exists, so the controller reads
        // the new copy of Data.accdb.
        TestSupport.freshWorkingDir();
        // The Done press is queued before construction, so it runs as soon as the FX thread is
        // free. That includes any nested event loop the constructor enters while the window is
        // showing.
        window = onFx(() -> {
            Platform.runLater(SubwooferManagementTest::pressDone);
            return new SubwooferManagementController();
        });
    }

    /**
     * Every argument is typed as String so that getDeclaredMethod can find loaders such as
     * loadSeries(String). A loader with other parameter types would not be matched. With no
     * arguments, the no-parameter method is looked up.
     */
    private void reload(String method, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = SubwooferManagementController.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        onFx(() -> m.invoke(window, args));
    }

    @Test
    void addBrandSeriesAndModelThenUpdateItsSpecs() throws Exception {
        assertTrue(window.addBrand("Deep Red"));
        reload("loadBrands");
        // The lists hold IDs, not names: "Deep Red" is listed as "DEEPRED".
        onFx(() -> window.brandComboBox.setValue("DEEPRED"));
        assertTrue(window.addSeries("Storm Line", "DEEPRED"));
        reload("loadSeries", "DEEPRED");
        assertEquals(List.of("STORMLINE"), window.series);
        onFx(() -> window.seriesComboBox.setValue("STORMLINE"));
        assertTrue(window.addModel("Z 15", "STORMLINE"));
        reload("loadModels", "STORMLINE");
        assertEquals(List.of("Z15"), window.model);
        onFx(() -> window.modelComboBox.setValue("Z15"));
        onFx(() -> {
            // A newly added model shows 0.0 until its specs are stored.
            assertEquals("0.0", window.sizeTextField.getText());
            window.sizeTextField.setText("15");
            window.mountingDiameterTextField.setText("14");
            window.mountingDepthTextField.setText("7.5");
            window.displacementTextField.setText("0.2");
            window.sealedVolumeTextField.setText("2");
            window.portedVolumeTextField.setText("3");
            window.portAreaTextField.setText("30");
            window.tunningFrequencyTextField.setText("31");
        });
        // updateSubwoofer stores the values it reads from the text fields. They come back as
        // doubles, so "15" is shown later as "15.0".
        assertTrue(window.updateSubwoofer("Z15"));

        // Choosing the brand again clears the fields; choosing the model loads what Update stored.
        onFx(() -> {
            // Clearing the brand empties the spec fields. Choosing brand, series and model again
            // reloads them from the database.
            window.brandComboBox.setValue(null);
            assertEquals("", window.sizeTextField.getText());
            window.brandComboBox.setValue("DEEPRED");
            window.seriesComboBox.setValue("STORMLINE");
            window.modelComboBox.setValue("Z15");
            assertEquals("15.0", window.sizeTextField.getText());
            assertEquals("7.5", window.mountingDepthTextField.getText());
            assertEquals("30.0", window.portAreaTextField.getText());
            assertEquals("31.0", window.tunningFrequencyTextField.getText());
            assertEquals("no DB", window.fcTextField.getText());
        });
        // Z15 is taken as the first child at each of three levels: brand, series, model. The test
        // relies on it being first in the tree.
        Subwoofer z15 = (Subwoofer) onFx(() -> new Quatetec().loadSubwoofers()).getChildren().get(0)
                .getChildren().get(0).getChildren().get(0).getValue();
        // The tree's Subwoofer keeps the names as typed, not the IDs built from them.
        assertEquals("Deep Red", z15.getBrand());
        assertEquals("Storm Line", z15.getSeries());
        assertEquals("Z 15", z15.getModel());
        assertEquals(2.0, z15.getSealedNetVolume());
    }

    @Test
    void duplicateNamesAreRefusedByTheirIds() throws Exception {
        assertTrue(window.addBrand("Deep Red"));
        // "deep red" yields the same ID as "Deep Red", so the add is refused.
        assertFalse(window.addBrand("deep red"));
        assertTrue(window.addSeries("Storm", "DEEPRED"));
        assertFalse(window.addSeries("STORM", "DEEPRED"));
        assertTrue(window.addModel("Z15", "STORM"));
        // "z 15" with spaces removed and case folded matches "Z15".
        assertFalse(window.addModel("z 15", "STORM"));
        reload("loadBrands");
        // The refused duplicate left only one brand in the list.
        assertEquals(List.of("DEEPRED"), window.brand);
    }
}
