package tmio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import treemap.CophyMap;
import treemap.EventCount;

/**
 * This class presents a JScrollPane containing a summary table of event counts
 * for a collection of CophyMaps for presentation in the GUI
 *
 */
public class SummaryTablePanel extends JPanel {

  JTable table = null;
  private static final long serialVersionUID = 1L;

  private class SummaryTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    // =======================================
    // ==== The components of the table model
    //
    private String[] columnNames = {"#", "codivergence", "duplication",
        "loss", "host switch", "non-codivergence"};
    /**
     * The model starts with six row slots that are all null, so an empty panel reports six rows
     * whose cells all read as null until setMaps replaces this array.
     */
    private Object[][] data = new Object[6][];

    // =====================
    // ==== Overrides
    //

    @Override
    public String getColumnName(int col) {
      return columnNames[col];
    }

    @Override
    public int getRowCount() {
      return data.length;
    }

    @Override
    public int getColumnCount() {
      return columnNames.length;
    }

    @Override

    // ====================================================
    // ==== Get the value at a specified location
    //
    public Object getValueAt(int row, int col) {
      // Guards let the unfilled start-up rows render as blank cells instead of failing on a null
      // row array.
      if (data == null)
        return null;
      if (data.length == 0)
        return null;
      if (data[row] == null)
        return null;
      return data[row][col];
    }

    // ===========================================
    // ==== Cells are never editable in this GUI
    //
    @Override
    public boolean isCellEditable(int row, int col) {
      return false;
    }

    // ==================================
    // ==== Set the value of a data cell
    //
    @Override
    public void setValueAt(Object value, int row, int col) {
      // The row must already have been filled by setRow. A null row slot here throws.
      data[row][col] = value;
      fireTableCellUpdated(row, col);
    }

    @Override
    // ================================================
    // ==== What is the class of object in this column?
    //
    public Class<?> getColumnClass(int col) {
      // Each column's class is taken from row 0, so it is Integer once any maps are set. If there
      // is no filled first row, the class is Object (the table and its sorter need one).
      if (getValueAt(0, col) == null)
        return Object.class;
      return getValueAt(0, col).getClass();
    }

    // =============================================
    // ==== Set up the model based on Cophy Mappings
    //
    protected void setMaps(ArrayList<CophyMap> maps) {

      // ====================================================
      // ==== Initialize the internal data structure to fit
      //
      data = new Object[maps.size()][];
      // There is one table row per map, in list order. An empty list gives a table with no rows.
      for (int i = 0; i < maps.size(); i++) {
        CophyMap map = maps.get(i);
        EventCount ec = map.getEventCount();
        setRow(i, ec.getNumCodivs(), ec.getNumDups(),
            ec.getNumLosses(), ec.getNumSwitches(), ec.getNumNCEs());
      }
      // the table and its row sorter learn the new rows
      fireTableDataChanged();
    }

    // =================================================
    // ==== Add some data
    //
    public void setRow(int i, int numCodivs, int numDups,
        int numLosses, int numSwitches, int numNCEs) {
      // Each row is always six cells in columnNames order. Column 0 holds the row index, so
      // sorting on "#" brings back the input order.
      data[i] = new Object[6];
      data[i][0] = new Integer(i);
      data[i][1] = numCodivs;
      data[i][2] = numDups;
      data[i][3] = numLosses;
      data[i][4] = numSwitches;
      data[i][5] = numNCEs;
    }
  }


  /**
   * Creates this panel (an empty table) for use in the GUI
   */
  public SummaryTablePanel() {
    super(new BorderLayout());
    initialize();
  }

  /**
   * Creates and sets up the JTable.
   * 
   * @param maps
   */
  public SummaryTablePanel(ArrayList<CophyMap> maps) {
    super(new BorderLayout());
    // This must come first: setMaps reaches the model through the table that initialize creates.
    initialize();
    setMaps(maps);
  }

  private void initialize() {
    // ===========================================
    // ==== Create the table with a custom model
    //
    SummaryTableModel myModel = new SummaryTableModel();
    table = new JTable(myModel);
    table.setRowSorter(new TableRowSorter<SummaryTableModel>(myModel));

    // =======================================
    // ==== make the headings a bit prettier
    //
    TableCellRenderer renderer = table.getTableHeader()
        .getDefaultRenderer();
    // The cast relies on the header's default renderer being a JLabel. Any other renderer type
    // throws ClassCastException here.
    JLabel label = (JLabel) renderer;
    label.setHorizontalAlignment(JLabel.CENTER);
    // Enabling automatic sorting installs a fresh sorter on the current model, which takes the
    // place of the one set above.
    table.setAutoCreateRowSorter(true);

    // ================================================
    // ==== Make sure all of the column titles show up
    //
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    // ==========================
    // ==== Put the table in a
    // ==== scrollable window
    //
    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setAutoscrolls(true);
    scrollPane.setBackground(Color.lightGray);

    // ===========================
    // ==== Make the table fill
    // ==== the viewport height
    //
    table.setFillsViewportHeight(true);

    // ======================================
    // ==== Set the rendering appropriately
    //
    for (int i = 0; i < table.getColumnCount(); i++) {
      // The Integer default renderer is one object shared by every Integer column, so centering it
      // centers all of the count columns.
      renderer = table.getDefaultRenderer(Integer.class);
      label = (JLabel) renderer;
      label.setHorizontalAlignment(JLabel.CENTER);
    }

    // =======
    // ==== Add the scroll pane to the panel in the center
    //
    add(scrollPane, BorderLayout.CENTER);
  }

  /**
   * This relies on the model being the SummaryTableModel that initialize installed.
   */
  public void setMaps(ArrayList<CophyMap> maps) {
    ((SummaryTableModel) table.getModel()).setMaps(maps);
  }

}
