package tmio;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TableFrame extends JFrame {

  private static final long serialVersionUID = 1L;

  private GUIProject proj;

  /**
   * @return the proj
   */
  public GUIProject getProject() {
    return proj;
  }

  /**
   * @param proj
   *          the proj to set
   */
  public void setProject(GUIProject proj) {
    this.proj = proj;
  }

  public TableFrame(GUIProject project) {
    proj = project;// assign project

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout());

    getContentPane().add(topPanel);
    topPanel.setBounds(GUI.recAnalysis);

    // ==== Create a menu bar for these items
    //
    JMenuBar mbar = new JMenuBar();
    setJMenuBar(mbar);

    // ==== add items to the menu bar
    //
    mbar.add(new JLabel("Table Label"));
    // The empty menu only fills out the bar next to the label.
    mbar.add(new JMenu(""));

    setTitle("Table of maps");

    // ==== Set the extent of the window
    //
    setBounds(GUI.recAnalysis);
    setResizable(true);

    // ==== Name the columns
    String[] columnNames = {"Solution number", "Codivergences",
        "Duplications", "Losses", "Host switches", "Failures to diverge", "Cost"};

    // ==== Create placeholder data
    Object[][] data = {

        {"0", "0", "2", "0", "2", "1", "5"},

        {"1", "2", "0", "0", "1", "0", "3"}

    };

    // ==== Create the table
    JTable table = new JTable(data, columnNames);

    // ==== show all columns
    table.scrollRectToVisible(topPanel.getBounds());
    // Each data row holds one value per column name.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    // ==== Add the table to the content pane
    JScrollPane scrollPane = new JScrollPane(table);
    table.enableInputMethods(false);
    add(scrollPane);

    // The frame shows itself as soon as it is constructed, so any setup done after the constructor
    // happens on a visible window.
    setVisible(true);

  }

}
