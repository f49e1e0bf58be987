package tmio;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kowhai.CoevolutionParameters;
import kowhai.Kowhai;

import treemap.Arc;
import treemap.Associations;
import treemap.EventCount;
import treemap.Global;
import treemap.Host;
import treemap.HostPhylogeny;
import treemap.JungleBounds;
import treemap.Link;
import treemap.Parasite;
import treemap.ParasitePhylogeny;
import treemap.Phylogeny;
import treemap.PhylogenyList;
import treemap.Project;
import treemap.Tanglegram;
import treemap.TreeMapException;
import treemap.Vertex;

import utilities.MacLogger;
import utilities.ParseException;
import utilities.Parser;
import utilities.StreamLogger;
import utilities.Token;
import utilities.TokenList;

/**
 * This class is responsible for instantiating objects from text commands or
 * from a file containing a set of commands. Commands can either be entered
 * directly from a terminal session or read from a file. The parser tokenizes
 * its input, parses it, and fills in a Project from it.
 * 
 */
public class TMParser extends Parser {

  private int vIndex; // An aide when getting vertex names from input trees
  protected char prec; // Label prefix for internal vertices ('h' or 'p')

  /** Logger for parse errors */
  private MacLogger logger;

  /** The project, to be filled by the provided load file */
  private Project proj;

  // =========================================================
  // ==== Input the data from a specified file and tokenize it
  // =========================================================
  public TMParser(String fileName) {
    // The logger is set before the file is opened so that later parse errors can be reported. If
    // the file fails to open, the token list stays empty.
    logger = new StreamLogger(System.out);
    try {

      System.out.println("Opening file " + fileName + " for parsing.");

      setTL(new TokenList());
      this.infilename = fileName;
      try (BufferedReader bin = new BufferedReader(new FileReader(
          fileName))) {
        getTL().tokenize(bin);
      }

    } catch (FileNotFoundException e) {
      System.out.println("Cannot open input file " + fileName);
      e.printStackTrace();
      return;
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }
  }

  // ===============================================
  // ==== Input the data from a command line input
  // ===============================================
  public TMParser(String[] args) throws IOException {

    // This constructor sets no logger, so setLogger must be called before readTangleFile can
    // report a parse error.
    setTL(new TokenList());
    getTL().tokenize(args);

  }

  // ============================
  // ==== Simply create a parser
  // ====
  public TMParser(TokenList tl) {
    super(tl);
    logger = new StreamLogger(System.out);
  }

  // =======================
  // ==== On the "end" or
  // ==== "endblock" command
  // =======================
  public void eatEndBlock() {
    if (this.currentIs("end", "endblock")) {
      this.advance();
      this.eat(";");
    } else {
      throw new TreeMapException("Missing end or endblock here");
    }
  }

  // =======================================
  // ==== Accept the magical "#nexus" start
  // =======================================
  public void eatNexus() {
    this.eat('#');
    this.eat("nexus");
  }

  // =========================================
  // ==== get a distance matrix for a tree
  // =========================================
  public void getDistanceMatrix(Project proj) {
    this.eat("treedistances");
    TreeMap.Log("Reading treedistances block.");
    this.ignore(";");

    // ======================================================
    // ==== Go through the matrices, one per tree
    // ======================================================
    Phylogeny T = null;
    while (currentIs("tree")) {
      this.ignore("=");
      String treename = this.nextString();
      if (proj.getHList().contains(treename))
        T = proj.getHostPhylogeny(treename);
      else if (proj.getPList().contains(treename))
        T = proj.getParasitePhylogeny(treename);
      else
        throw new ParseException("Unknown tree name in treedistances block");
      this.ignore(";");
      if (!currentIs("format")) {
        if (currentIs("matrix")) {
          this.eat("matrix");
          this.ignore(";");
        }
      }
      // ================================
      // ==== Start to read the matrix
      // ================================
      List<String> colNames = new ArrayList<String>();

      // ==================================
      // ==== Get all the column headings
      // ==================================
      advance();
      // The heading count is taken from the tree's leaf count, so the matrix must be square over
      // that tree's leaves, with no repeated names.
      for (int i = 0; i < T.getNumLeaves(); i++) {
        String s = this.nextString();
        if (colNames.contains(s))
          throw new ParseException(
              "Distance matrix has duplicate taxon names in the first row.");
        colNames.add(s);
      }

      // =================================================================
      // ==== get all the rows, inserting them in the correct positions
      // =================================================================
      float[][] D = new float[colNames.size()][colNames.size()];
      int numRowsRead;
      for (numRowsRead = 0; numRowsRead < T.getNumLeaves(); numRowsRead++) {
        String s = this.nextString(); // row title
        int col = colNames.indexOf(s);
        if (col < 0)
          throw new ParseException("Distance matrix has extra taxon name \""
              + s + "\" in first column");

        // ================================
        // ==== Get the values, one at a time
        // ================================
        for (int i = 0; i < T.getNumLeaves(); i++) {
          advance();
          // The row title picks the column, so each input row is stored as a column of D. With
          // headings "A B", the row "B 1 2" sets D[0][1]=1 and D[1][1]=2.
          D[i][col] = this.getFloat();
        }

      } // numRowsRead
      advance();
      ignore(";");

      // ========================================
      // ==== Make sure all rows were in the matrix
      // ========================================
      if (numRowsRead != colNames.size())
        throw new ParseException(
            "Possible missing row in distance matrix: only "
                + numRowsRead + " rows read; expecting "
                + colNames.size() + ".");

      // ========================================
      // ==== Set the distance matrix
      // ========================================
      T.setDistanceMatrix(D);

    } // currentIs("tree")

    // ==================================================
    // ==== Continue parsing after the end of the block
    // ==================================================
    skipToEndBlock();
  }

  // ====================================================
  // ==== Instantiate the Distribution of Hosts
  // ==== to Parasites, recording these as links
  // ==== in the leaf associations: each parasite name
  // ==== is followed by ':' and the names of its hosts.
  // ====================================================
  private void getDistribution(Tanglegram tgl) {
    this.eat("distribution");
    this.ignore(";");
    this.eat("range");

    Associations distrib = tgl.getLeafAssociations();

    String p;
    // The expected input is "p : h1 h2 , q : h3 ;". Each parasite is linked to every host listed
    // before the next ',' or ';'. The closing ';' is left for the caller to consume.
    while (!this.currentIs(";") && this.hasNext()) {
      p = this.getString();
      advance();
      this.ignore(":");
      String h = null;
      while (!this.currentIs(',') && !this.currentIs(';') && this.hasNext()) {
        h = this.getString();
        advance();
        distrib.link(p, h);
      }
      this.ignore(",");
    }
  }

  // ================================================
  // ==== Instantiate a Phylogeny Tree from the file
  // ==== This controls the larger process of reading
  // ==== potentially many trees in a list from file
  // ================================================
  private Phylogeny getPhylogenies(PhylogenyList trees, boolean isHostTree) {

    Phylogeny active = null;

    while (this.currentIs("tree")) {
      this.advance(); // eat "tree"
      boolean _thisone = false;
      // A '*' after "tree" marks the active tree. Without any '*', the first tree read is active,
      // and a later '*' overrides it.
      if (this.currentIs("*")) {
        this.advance();
        _thisone = true; // this will be the active tree!
      }

      // getString does not consume the token. The name is read here only to drop an earlier tree
      // with the same name, and getPhylogeny reads the same token again as the label.
      String s = this.getString(); // get the tree name & overwrite the
      // default name
      if (trees.get(s) != null) // Let's erase the previous one here
        trees.remove(s);

      Phylogeny P = this.getPhylogeny(isHostTree);
      if (P == null)
        throw new ParseException("Input host tree is null.  Oops!");
      trees.add(P);
      if (_thisone || active == null)
        active = P;
    }

    return active;
  }

  // ============================================================
  // ==== Instantiate a Phylogeny from the current tree on file
  // ============================================================
  public Phylogeny getPhylogeny(boolean isHostTree) {
    // The counter restarts for each tree, so every tree numbers its internal vertices from 0.
    vIndex = 0; // Initialize vertex naming
    String s = this.getString();

    Phylogeny T = isHostTree ? new HostPhylogeny() : new ParasitePhylogeny();

    T.setLabel(s);
    this.advance();
    this.ignore("=");

    // ==== label prefix for internal vertices
    prec = isHostTree ? Global.HOST_VERTEX_PREFIX : Global.PARASITE_VERTEX_PREFIX;

    // Host-specific setup runs only once the whole tree has been read from the root down.
    T.setRoot(getVertex(T, prec));
    if (isHostTree) {
      T.makeIntoHostTree();
    }
    this.ignore(';');

    return T;
  }

  // ==========================================================
  // ==== Perform the commands of a TreeMap block
  // ==========================================================
  private void getTreeMapCommands(Project proj) {
    this.eat("treemap");
    this.ignore(";");

    // Commands are read until the block's end. Tokens that are not recognised are skipped one at a
    // time.
    while (this.hasNext() && !this.currentIs("end", "endblock")) {
      if (this.currentIs("precedence")) {
        this.advance();
        if (this.currentIs("host")) {
          this.advance();
          String hName = nextString();
          if (!proj.getHList().contains(hName))
            throw new ParseException(
                "Unknown tree name in assumptions block");
        } else if (this.currentIs("parasite")) {
          this.advance();
        }
      } else if (this.currentIs("eventcosts")) {
        this.advance();
        if (this.currentIs("codivergence", "c")) {
          this.advance();
          // Event costs are stored in Global, not in the project, so they stay in force for
          // everything parsed afterwards.
          Global.setCodivergenceCost(this.getDouble());
        } else if (this.currentIs("duplication", "d")) {
          this.advance();
          Global.setDuplicationCost(this.getDouble());
        } else if (this.currentIs("loss", "x")) {
          this.advance();
          Global.setLossCost(this.getDouble());
        } else if (this.currentIs("hostswitch", "switch", "s")) {
          this.advance();
          Global.setHostswitchCost(this.getDouble());
        }

      } else if (this.currentIs("generate", "coevolve")) {
        this.advance();
        if (this.currentIs("n")) {
          this.advance();
          Kowhai.sampleSize = this.getInt();
        } else if (this.currentIs("model")) {
          CoevolutionParameters CP = Kowhai.CP;
          this.advance();
          if (currentIs("p_c")) {
            advance();
            CP.setP_c(getDouble());
          } else if (currentIs("r_d")) {
            this.advance();
            CP.setR_d(getDouble());
          } else if (currentIs("p_s")) {
            this.advance();
            CP.setP_s(getDouble());
          } else if (currentIs("r_e")) {
            this.advance();
            CP.setR_e(getDouble());
          } else if (currentIs("p_w")) {
            this.advance();
            CP.setP_w(getDouble());
          }
        }
        // Coevolution of the active parasite tree on the active host tree runs after every
        // generate/coevolve command, whatever option followed it.
        proj.getActiveP().coevolveOn(proj.getActiveH());
        // The simulated parasite leaves carry their links to host leaves; these become the leaf
        // associations (none are found when the tree was left unchanged).
        Associations simulated = new Associations();
        for (Vertex p : proj.getActiveP().getLeaves())
          if (p.getAssociations() != null)
            for (Link el : p.getAssociations())
              simulated.link(el.getP(), el.getH());
        if (simulated.size() > 0)
          proj.getTanglegram().setPhi(simulated);
      } else if (this.currentIs("verbose")) {
        this.advance();
        Global._verbose = this.getBoolean();
        this.advance();
      } else if (this.currentIs("solve")) {
        proj.getTanglegram().solve();
        System.out.println(proj.getEventCounts());
        this.advance();

      } else if (currentIs("heuristic", "search")) {
        this.advance();
        if (currentIs("nstarts")) {
          advance();
          ignore("=");
          proj.setSearchStarts(getInt());
        } else if (currentIs("ngenerations")) {
          advance();
          ignore("=");
          proj.setSearchGenerations(getInt());
        }

      } else
        // ignore all other commands
        this.advance();
    }

  }

  // ======================================================
  // ==== Get a Vertex from a stream of vertex, arc, and
  // ==== label information. This acts recursively.
  // ====
  public Vertex getVertex(Phylogeny tree, char prec) {
    Vertex node = null;
    if (tree.isHost())
      node = new Host();
    else
      node = new Parasite();

    if (this.currentIs('(')) {
      String s = "";

      // An internal label is the prefix followed by a running count within the tree. For example,
      // the third internal host vertex is "h2".
      s += prec; // internal vertices are labelled by prefix and index
      s += vIndex++;

      node.setLabel(s);

      this.advance(); // eat the '('

      // ===================================================================
      // ==== Get a list of comma-separated vertices inside the parentheses
      // ===================================================================
      Vertex x = getVertex(tree, prec); // A recursive call
      Arc arc = new Arc(node, x);
      tree.addArc(arc);

      while (this.currentIs(',')) {
        this.advance(); // eat the comma
        x = getVertex(tree, prec); // A recursive call
        arc = new Arc(node, x);
        tree.addArc(arc);
      }

      this.eat(')'); // eat the closing parenthesis

      // An internal vertex is added only after all of its children, so vertices enter the tree in
      // postorder while labels are handed out in preorder. For "((a,b),c)", the root is h0 and the
      // inner vertex is h1, and they are added in the order a, b, h1, c, h0.
      tree.addVertex(node);
    } else if (this.isString()) {
      // Leaf names of the internal-label form are refused so they cannot collide with generated
      // labels such as "p4".
      if (currentMatches("[hp][0-9]+"))
        throw new ParseException("Sorry, host names such as \""
            + current().s
            + "\" are not permitted as they are used as internal labels."
            + "Please use something other than this regular expression: [hp][0-9]+");

      node.setLabel(current().s);
      tree.addVertex(node);
      this.advance(); // eat the text name
    } else if (current().type == Token.intT) { // integer token
      String s = "";
      s += current().i;
      node.setLabel(s);

      tree.addVertex(node);
      this.advance(); // eat the number
    }

    // ================================================================
    // ==== edges can have more than one set of digits: ignore these
    // ================================================================
    while (this.isNumber())
      this.advance();

    // ===========================================================
    // ==== get a branch length (or other value) from the tree
    // ===========================================================
    if (this.currentIs(':')) {
      // Any ':' marks the tree as timed, even when no number follows it.
      this.advance(); // eat ':'
      if (this.isNumber()) {
        node.setBranchLength(this.getFloat());
        this.advance(); // eat the number
      } else if (current().type == Token.intT) { // integer token
        node.setBranchLength(this.getInt());
        this.advance(); // eat the number
      }
      tree.setHasTiming(true);
    }

    return node;

  }

  /**
   * This always starts from a fresh project and keeps the result in proj.
   */
  public void parse() {
    proj = parse(null);
  }

  // =============================
  // === Parse the command tokens
  // =============================
  public Project parse(Project proj) {

    PrintStream out = TreeMap.tui.getOutputStream();

    getTL().reset(); // Get ready to start from the start
    if (proj == null)
      proj = new Project();

    String fname = null;

    // ==== Quit gracefully on an empty token stream
    if (!this.hasNext())
      return proj;

    // Each branch stops on the last token it used. The shared advance at the bottom of the loop
    // then moves past that token.
    while (true) {
      // ===================================
      // ==== Set some file-reading options
      // ===================================
      if (this.currentIs("i", "infile", "load", "<")) {
        this.advance();
        // ==== File name can be a string or character
        fname = getString();
        // A separate parser reads the named file, and the results go into this same project.
        TMParser P = new TMParser(fname);
        proj.setFullPath(fname); // The project file stores the
        // old file name
        P.readTangleFile(proj);
      } else if (this.currentIs("d", "debug")) {
        Global._debugging = true;
        TreeMap.Log("Debugging mode ON\n");

      } else if (this.currentIs("nd", "nodebug")) {
        Global._debugging = false;
        TreeMap.Log("Debugging mode OFF\n");

      } else if (this.currentIs("j", "jungle", "exact")) {
        // Solution method 0 is the exact (jungle) search and 1 is the heuristic.
        proj.setSolutionMethod(Tanglegram.SOLVE_WITH_JUNGLE); // exact (jungle) method

      } else if (this.currentIs("h", "heuristic")) {
        proj.setSolutionMethod(Tanglegram.SOLVE_WITH_HEURISTIC); // heuristic method

      } else if (this.currentIs("ce", "min-ce", "mince")) {
        // Only this command creates the jungle bounds when they are missing. The other
        // bound-setting commands expect bounds to exist already.
        this.advance();

        // === set the jungle bounds pointer
        // === if none exists, create an instance
        //
        if (proj.getBounds() == null)
          proj.getTanglegram().setBounds(
              new JungleBounds());

        // ==== set the number of codivergence events
        // ==== to a lower bound (this is for the jungle
        // ==== computation bounds)
        //
        proj.getBounds().setNumCodivergenceEvents(this.getInt());
        out.println(proj.getBounds());

      } else if (this.currentIs("nce", "max-nce", "maxnce")) {
        this.advance();

        proj.getBounds().setNumNCEs(this.getInt());

      } else if (this.currentIs("solution")) {
        // accepted, but nothing is done with it

      } else if (this.currentIs("solve", "solve"))
        proj.getTanglegram().solve();

      else if (this.currentIs("q", "quit", "quit"))
        Global.setHaltImmediately(true);
      else if (this.currentIs("log")) {
        this.advance();
        Global._log_file = getBoolean();
      } else if (this.currentIs("t", "test")) {
        if (proj == null)
          TreeMap.Log("Sorry, nothing to test yet!\n");
        proj.test();
      } else if (this.currentIs("tib", "tight")) {
        this.advance();
        proj.getTanglegram().setTighteningInitialBounds(this.getBoolean());
      } else if (this.currentIs("n", "sample_size")) {
        this.advance();
        proj.setSampleSize(this.getInt());

      } else if (this.currentIs("show")) {
        if (proj == null)
          TreeMap.Log("Sorry, nothing to show yet!\n");
        this.advance();
        // An unknown word after "show" is stepped back over so the loop's advance lands on it
        // again and it is read as a command.
        if (this.currentIs("maps"))
          proj.showMaps(TreeMap.tui.getOutputStream());
        else if (this.currentIs("map")) {
          this.advance();
          int idx = this.getInt();
          proj.showMap(TreeMap.tui.getOutputStream(), idx);
        } else if (this.currentIs("table")) {
          out.println(proj.getTanglegram().printSummaryofMaps());
        }

        else
          this.retreat();

      } else if (this.currentIs("hs"))
      {
        this.advance();
        // === Set the number of search starts for the heuristic
        //
        proj.setSearchStarts(this.getInt());

      } else if (this.currentIs("fp", "paretofilter"))
      {
        this.advance();

        // ==== Set the flag for filtering on Pareto optimality
        // ==== in the breadth-first search of the jungle
        //
        proj.setLocalParetoFiltering(this.getBoolean());
        TreeMap.Log("Using local Pareto filtering to reduce memory requirements\n");

      } else if (this.currentIs("hg", "generations")) {
        this.advance();
        // === Set the number of search generations for the heuristic
        //
        proj.setSearchGenerations(this.getInt());

      } else if (this.currentIs("v", "verbose")) {
        Global._verbose = true;
        TreeMap.Log("Providing verbose output\n");

      } else if (this.currentIs("terse")) {
        Global._verbose = false;
        TreeMap.Log("Providing terse output\n");

      } else if (this.currentIs("ce")) {
        if (proj == null)
          continue;
        this.advance();
        proj.getBounds().setNumCodivergenceEvents(this.getInt());

      } else if (this.currentIs("set"))
      // ==== Set one of the jungle bounds, e.g.,
      // ==== set bounds codiv 1
      //
      {
        if (proj == null)
          TreeMap.Log("Sorry, nothing to set yet!\n");
        this.advance();
        if (this.currentIs("bounds")) {
          this.advance();

          JungleBounds bounds;
          bounds = proj.getBounds();

          // An unknown bound name is stepped back over in the same way, and the bounds are still
          // logged.
          if (this.currentIs("ce", "codiv", "codivergence")) {
            this.advance(); /* bounds-set-ce */
            int ces = this.getInt();
            bounds.setNumCodivergenceEvents(ces);

          } else if (this.currentIs("dup", "duplication")) {
            this.advance(); /* bounds-set-dup */
            int dups = this.getInt();
            bounds.setNumDuplicationEvents(dups);
            bounds.setBoundBy(EventCount.DUPLICATION_EVENT, true);

          } else if (this.currentIs("hs", "switch", "hostswitch")) {
            this.advance(); /* bounds-set-host_switch */
            int switches = this.getInt();
            bounds.setNumHostSwitches(switches);
            bounds.setBoundBy(EventCount.HOSTSWITCH_EVENT, true);

          } else if (this.currentIs("loss", "losses")) {
            this.advance(); /* bounds-set-losses */
            int losses = this.getInt();
            bounds.setNumLosses(losses);
            bounds.setBoundBy(EventCount.LOSS_EVENT, true);

          } else if (this.currentIs("nce", "noncodiv")) {
            this.advance(); /* bounds-set-nces */
            int nces = this.getInt();
            bounds.setNumNCEs(nces);

          } else
            this.retreat();
          TreeMap.Log("Bounds: " + bounds.toString() + "\n");
        } else
          this.retreat();
      }

      else {
        TreeMap.Log("*** I don't know what you mean by this term: "
            + this.current() + ". I shall stop here.\n");
        TreeMap.Log(TreeMap.usage);
        // An unknown term stops parsing and returns null, not the project built so far.
        return null;
      }

      // An empty remainder ends the loop with the project, so a trailing command needs no
      // terminator.
      if (!this.hasNext())
        return proj;
      this.advance();
    }
  }

  // ===================================
  // ==== Read the precedence strings
  // ===================================
  public void readPrecedence(Map<String, String> prec) {
    while (this.isString()) {
      String u = this.getString();
      this.advance();
      this.eat(':');
      String v = this.getString();
      this.advance();
      // A repeated first name overwrites the earlier pair.
      prec.put(u, v); // store with the first as the key
    }
  }

  // ==============================================================
  // ==== Read a tangle file, parsing the input into the trees
  // ==== and associations.
  // ==============================================================
  public void readTangleFile(Project proj) {

    TreeMap.Log("Reading tanglegram file \"" + proj.getFullPath()
        + "\"...\n");

    try {

      Phylogeny T;
      // The token list is rewound so the whole file is read from its first token. The file must
      // open with "#nexus".
      this.getTL().reset();
      Tanglegram tgl = proj.getTanglegram();

      this.eatNexus();
      while (this.hasNext()) {
        if (this.currentIs("begin")) {
          this.eat("begin");
          // ==== Instantiate the host tree
          //
          if (this.currentIs("host")) {
            TreeMap.Log("\tReading host tree(s)...\n");
            this.advance();
            this.ignore(";");

            // ==== Get all the host trees here
            T = this.getPhylogenies(proj.getHList(), Global.IS_HOST_TREE);
            tgl.setH(T);
          }
          // ==== Instantiate the parasite tree
          //
          else if (this.currentIs("parasite")) {
            TreeMap.Log("\tReading parasite tree(s)...\n");
            this.advance();
            this.ignore(";");

            // ==== Get all the parasite trees here
            ParasitePhylogeny P =
                (ParasitePhylogeny) this.getPhylogenies(
                    proj.getPList(), Global.IS_PARASITE_TREE);
            // The cast holds because trees read with isHostTree false are built as
            // ParasitePhylogeny.
            tgl.setP(P);
          }

          // ==========================================
          // ==== Instantiate the Distribution of Hosts
          // ==== to Parasites as links in the leaf
          // ==== associations.
          // ==========================================
          else if (this.currentIs("distribution")) {
            TreeMap.Log("\tReading distribution...\n");
            getDistribution(tgl);
          }
          // ========================================================
          // ==== Read the block of TreeMap commands
          // ========================================================
          else if (this.currentIs("treemap"))
            getTreeMapCommands(proj);

          // ========================================================
          // ==== Get a taxon-by-taxon distance matrix
          // ========================================================
          else if (this.currentIs("treedistances"))
            getDistanceMatrix(proj);

          // ==== Get rid of any unwanted blocks from the file
          //
          else
            skipToEndBlock();

          this.ignore(";");
        } else
          this.advance();

      }

      // ==========================================================
      // ==== Remove any links whose taxa are missing from
      // ==== either of the trees.
      // ==========================================================
      Associations varphi = tgl.getLeafAssociations();
      // This needs both an active host tree and an active parasite tree. Links naming a taxon
      // missing from either tree are gathered first and removed afterwards, so the link collection
      // is not changed while it is being iterated.
      Phylogeny P = tgl.getP();
      Phylogeny H = tgl.getH();
      Set<Link> del = new HashSet<Link>();
      for (Link el : varphi.getTheLinks())
        if (!P.containsVertex(el.getP())
            || !H.containsVertex(el.getH()))
          del.add(el);

      if (del.size() > 0) {
        TreeMap.Log("Some associations are listed with no "
            + "corresponding taxa in one of the trees.\n"
            + "These will be removed:\n");
        for (Link el : del)
          TreeMap.Log("\t" + el + "\n");
        // Leaves are marked empty only after this pruning, so a leaf whose only links were removed
        // counts as empty.
        varphi.getTheLinks().removeAll(del);
      }

      // ==== Mark leaves that are in H or P but not in varphi's
      // ==== data as being empty..
      //
      tgl.markEmptyLeaves();

    } catch (ParseException e) {
      // Parse errors are logged, not rethrown. The project keeps whatever was read before the
      // error.
      logger.log("Parse error in the input file: please try to fix it and try again\n");
      logger.log(e.getMessage() + '\n');
    }

  }

  // ==================================================================
  // ==== Set the logger, if it is not set in the constructor
  // ==== (i.e., if the TMParser is created from within another class)
  // ==================================================================
  public void setLogger(MacLogger newLogger) {
    logger = newLogger;
  }

  // ==================================================================================
  // ==== We wish to skip the current input lines, either because the block warrants
  // ==== it or the current block is not recognized (e.g., a notes block)
  // ==================================================================================
  public void skipToEndBlock() {
    // This stops on the first "end" or "endblock" token, or on the last token, so nested or
    // repeated blocks are not tracked.
    while (!this.currentIs("end", "endblock") && this.hasNext())
      this.advance();
    this.ignore(";");
  }

  public void setProj(Project proj) {
    this.proj = proj;
  }

  public Project getProj() {
    return proj;
  }
}
