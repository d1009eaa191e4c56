/**
 * The AiPlayer class manages the AI that plays against the
 * human player.
 */
public class AiPlayer implements BoardLayout {

	/**
	 * debug logging hook; does nothing
	 *
	 */
	public void log(int value, String message)
	{
	}
    
    /**
	 * pseudo-random number generator used to randomize some choices.
	 *
	 */
    public java.util.Random random = new java.util.Random();

    /**
	 * reference to parent game.
	 *
	 */
    public Game game;
	
	public int turnCount=0;

    /**
	 * true, if the board for this game is flipped.
	 *
	 */
    public boolean flipped = false;

    /**
	 * a temporary variable used for move evaluation, it represents a guess
     * as to which might represent a flag
	 *
	 */
    public int flagGuess = -1;

    /**
     * Candidate count at the last new flag guess; a new guess is drawn only when the count
     * changes.
     */
    public int lastFlagCount = 0;
    
    /**
	 * truth value flagging whether tiny board is used<br>
	 *
	 */
    public boolean smallBoard=false;
    
    /**
	 * pieces' state store
	 *
	 */
    public TurnState[] pieces;

    /**
	 * counters of the opponent's remaining pieces, indexed by rank
	 *
	 */
    public int[] opponentRankCounts = new int[13];
    
    /**
	 * The player rank counts.
	 */
    public int[] playerRankCounts = new int[13];

    /**
	 * Coverage zone flags - flag if a particular coverage zone is used.
	 */
    public boolean[] coverageZoneUsed = new boolean[4];

    /**
	 * The current rank the invincible rank determination algorithm
     * operates on
	 *
	 */
    public int currentRank = 1;

    /**
	 * flag signifying whether the opponent's spy has been removed.
	 *
	 */
    public boolean spyGone = false;

    /**
	 * table holding last move performed.<br>
     * first cell - from<br>
     * second cell - to
	 *
	 */
    public int[] lastMove = new int[2];

   	/**
     * Square where this player's flag is
	 *
	 */
    public int flagSquare;

    public boolean pursuing = false;
    public int pursuedPiece=-1;
    public int pursuitTarget=-1;
    public int pursuitLength=0;
    public int[] pursuitPath=new int[100];

    /**
	 * The possible configurations for setting up pieces. 
     * Values represent square ids where particular pieces are to be put
	 *
	 */
    public static int[][] setupLayouts ={
		{1,26,12,18,20,5,32,38,0,2,11,8,19,25,13,3,6,7,4,14,16,17},  
		{0,11,27,35,20,33,14,38,1,10,24,8,19,39,7,2,3,6,4,5,13,16},  
		{5,20,14,16,18,23,36,39,1,10,22,4,15,6,3,2,7,8,11,12,9,17},  
		{2,23,28,31,36,11,7,29,10,1,12,3,24,27,37,6,8,9,13,4,5,19},
		{3,28,20,12,25,33,7,18,10,2,13,4,19,27,1,0,8,9,11,14,5,17},
		{2,21,23,13,17,31,33,37,1,12,3,7,18,28,32,0,8,9,4,15,16,19},
		};
		
	/**
	 * The small setup layouts.
	 */
	public static int[][] smallSetupLayouts=
	{
		{0,21,12,2,20,30,3,11,1,10},
		{6,17,32,4,7,31,15,22,16,5},
		{15,39,31,13,17,33,37,11,35,19},
		{17,37,31,19,15,13,33,11,35,39},
		{11,31,37,33,15,13,19,17,35,39},
		{1,29,10,12,3,13,4,0,2,11},
		{0,17,11,19,8,7,18,9,10,1},
		{4,2,5,13,16,15,7,6,3,14},
		{33,31,17,11,15,13,37,19,35,39},
		{0,29,20,2,38,39,21,10,1,11},
	};
	
    public AiPlayer(Game parent, boolean smallboard) {
    	smallBoard=smallboard;
        game = parent;
        random.setSeed(System.currentTimeMillis());
        // One state per square of the 10x10 board, indexed 10*row+column.
        pieces = new TurnState[100];
    	for(int i=0; i<100; i++){
    		pieces[i] = new TurnState();
    	}
			
        // The full board holds 40 pieces per side and the small board 10. Ranks run from 1
        // (strongest) to 12 (flag), and index 0 is unused.
        if(!smallBoard)	{                                                                               
	    opponentRankCounts[0] = playerRankCounts[0] = 0;	/* none*/
	    opponentRankCounts[1] = playerRankCounts[1] = 1;	/* marshall*/
	    opponentRankCounts[2] = playerRankCounts[2] = 1;	/* general*/
	    opponentRankCounts[3] = playerRankCounts[3] = 2;	/* colonel*/
	    opponentRankCounts[4] = playerRankCounts[4] = 3;	/* major*/
	    opponentRankCounts[5] = playerRankCounts[5] = 4;	/* captain*/
	    opponentRankCounts[6] = playerRankCounts[6] = 4;	/* lieutenant*/
	    opponentRankCounts[7] = playerRankCounts[7] = 4;	/* sergeant*/
	    opponentRankCounts[9] = playerRankCounts[9] = 8;	/* scout*/
	    opponentRankCounts[8] = playerRankCounts[8] = 5;	/* miner*/
	    opponentRankCounts[10] = playerRankCounts[10] = 1;	/* spy*/
	    opponentRankCounts[11] = playerRankCounts[11] = 6;	/* bomb*/
	    opponentRankCounts[12] = playerRankCounts[12] = 1;	/* flag*/
        }
        else{
        	opponentRankCounts[0] = playerRankCounts[0] = 0;	/* none*/
    	    opponentRankCounts[1] = playerRankCounts[1] = 1;	/* marshall*/
    	    opponentRankCounts[2] = playerRankCounts[2] = 1;	/* general*/
    	    opponentRankCounts[3] = playerRankCounts[3] = 0;	/* colonel*/
    	    opponentRankCounts[4] = playerRankCounts[4] = 0;	/* major*/
    	    opponentRankCounts[5] = playerRankCounts[5] = 0;	/* captain*/
    	    opponentRankCounts[6] = playerRankCounts[6] = 0;	/* lieutenant*/
    	    opponentRankCounts[7] = playerRankCounts[7] = 0;	/* sergeant*/
    	    opponentRankCounts[9] = playerRankCounts[9] = 2;	/* scout*/
    	    opponentRankCounts[8] = playerRankCounts[8] = 2;	/* miner*/
    	    opponentRankCounts[10] = playerRankCounts[10] = 1;	/* spy*/
    	    opponentRankCounts[11] = playerRankCounts[11] = 2;	/* bomb*/
    	    opponentRankCounts[12] = playerRankCounts[12] = 1;	/* flag*/
        }   
        
        coverageZoneUsed[0] = coverageZoneUsed[1] = coverageZoneUsed[2] = coverageZoneUsed[3] = false;

        log(0, "initialized");
    }

    /**
	 * This method is called to initialize the AI on the board
	 *
	 * @param board the board
	 */
    public void loadBoardState(Board board) {        
    	int equal = 0;
    
        for (int i=0; i < 100; i++) {
            int value = board.cardSide(i);
            // A cardSide of -1 is treated as an empty square.
            if (value == -1) value = 0;
            pieces[i].owner=value;
            // Only our own pieces get their rank copied from the board.
            if(pieces[i].owner==1)
            	pieces[i].rank=board.cards[i];
        }
        log(0, "game started");
    }

  	/**
	 * This method is called to generate a random configuration at the start of the game
	 *
	 * @param board the board
	 */
    public void setupLineup(Board board) {
        int mode;
        if(!smallBoard)
        	mode=java.lang.Math.abs(random.nextInt())%6;
        else
        	mode=java.lang.Math.abs(random.nextInt())%10;
        
        int side = java.lang.Math.abs(random.nextInt())%2;
        flipped=(side==0);
        log(0, "lineup selected: " + mode + " flipped: " + (flipped?"yes":"no"));
        if(flipped){
        	if(!smallBoard){
        		for (int i=0; i < 22; i++) {
        			int val = setupLayouts[mode][i];
        			// Mirrors the column and keeps the row: 10*(val/10)+9-(val%10) turns 23 into
        			// 26 and 5 into 4. The static table is rewritten in place, so the mirrored
        			// layout remains for any later setup that draws the same mode.
        			setupLayouts[mode][i] = 10*(val/10)+9-(val%10);
        		}
        	} else {
        		for (int i=0; i < 10; i++) {
        			int val = smallSetupLayouts[mode][i];
        			smallSetupLayouts[mode][i] = 10*(val/10)+9-(val%10);
        		}
        	}
        }
        
        
        if(!smallBoard)
        {
            // Entry 0 of every layout is the flag square; flagSquare drives zone 3 and flag
            // defence.
            board.cards[setupLayouts[mode][0]] = 12; /* flag */
         flagSquare=setupLayouts[mode][0];
            board.cards[setupLayouts[mode][1]] = 1;  /* marshall */
            board.cards[setupLayouts[mode][2]] = 2;  /* general */
            board.cards[setupLayouts[mode][3]] = 3;  /* colonel */
            board.cards[setupLayouts[mode][4]] = 3;                         
            board.cards[setupLayouts[mode][5]] = 4;  /* major */
            board.cards[setupLayouts[mode][6]] = 4;
            board.cards[setupLayouts[mode][7]] = 4;
            board.cards[setupLayouts[mode][8]] = 11; /* bomb */ 
            board.cards[setupLayouts[mode][9]] = 11;
            board.cards[setupLayouts[mode][10]] = 11;
            board.cards[setupLayouts[mode][11]] = 11;
            board.cards[setupLayouts[mode][12]] = 11;
            board.cards[setupLayouts[mode][13]] = 11;
            board.cards[setupLayouts[mode][14]] = 10; /* spy */
            board.cards[setupLayouts[mode][15]] = 8;  /* miner */
            board.cards[setupLayouts[mode][16]] = 8;  
            board.cards[setupLayouts[mode][17]] = 8;   
            board.cards[setupLayouts[mode][18]] = 9;  /* scout */
            board.cards[setupLayouts[mode][19]] = 9;                        
            board.cards[setupLayouts[mode][20]] = 9;
            board.cards[setupLayouts[mode][21]] = 9;
		
            // the rest is left to fill
            int[] free =new int[18];
            // The 22 fixed squares plus these 18 fill squares 0..39. The pool holds 4 scouts, 2
            // miners and four each of ranks 7, 6 and 5, bringing scouts to 8 and miners to 5 as in
            // the rank counts.
            free[0]=9; free[1]=9; free[2]=9; free[3]=9; 
            free[4]=8; free[5]=8; free[6]=7; free[7]=7; free[8]=7; free[9]=7;
            free[10]=6; free[11]=6; free[12]=6; free[13]=6; free[14]=5; 
            free[15]=5; free[16]=5; free[17]=5;
            int freesize=18;
            int counter=0;
            // Each empty square among 0..39 draws one pool entry. The drawn slot is overwritten by
            // the last entry and the pool shrinks, so each value is used once. This needs exactly
            // 18 empty squares there, with the 22 layout squares distinct, or freesize would reach
            // 0.
            for(int i=0; i<40; i++){
                if(board.cards[i]==0){
                    int rand = java.lang.Math.abs(random.nextInt())%freesize;
                    board.cards[i] = free[rand];
                    free[rand]=free[freesize-1];
                    freesize--;
                }
            }
        }
        else{
        	 board.cards[smallSetupLayouts[mode][0]] = 12; /* flag */
          flagSquare=smallSetupLayouts[mode][0];
             board.cards[smallSetupLayouts[mode][1]] = 1;  /* marshall */
             board.cards[smallSetupLayouts[mode][2]] = 2;  /* general */
             board.cards[smallSetupLayouts[mode][3]] = 8;  /* miner */                         
             board.cards[smallSetupLayouts[mode][4]] = 8; 
             board.cards[smallSetupLayouts[mode][5]] = 9;  /* scouts */
             board.cards[smallSetupLayouts[mode][6]] = 9;
             board.cards[smallSetupLayouts[mode][7]] = 10; /* spy */
             
             board.cards[smallSetupLayouts[mode][8]] = 11; /* bombs */
             board.cards[smallSetupLayouts[mode][9]] = 11; 
        }
    }
    
		
    /**
	 * This method marks our pieces of the given rank as invincible and assigns each a coverage zone
	 *
	 * @param rank the rank in question
	 */
    public void markInvincibleRank(int rank) {
       	for (int i = 0; i < 100; i++) {
          	// owner 1 marks our own pieces and rank%13 their rank. Each piece is marked invincible
          	// and given a zone only once.
          	if(pieces[i].owner==1&&(pieces[i].rank%13)==rank
             && !pieces[i].invincible) {
                log(0,"Piece at " + i + " becomes invincible");
		pieces[i].invincible = true;

		// try to find best coverage zone for invincible piece
		if(!coverageZoneUsed[3]){
		    pieces[i].coverageZone=3;
		}
		else{
		    if((i%10)<3){
			if(!coverageZoneUsed[0]) pieces[i].coverageZone=0;
			else
			    if(!coverageZoneUsed[1]) pieces[i].coverageZone=1;
			    else
				if(!coverageZoneUsed[2]) pieces[i].coverageZone=2;
		    }
		    else
			if((i%10)<7){
			    if(!coverageZoneUsed[1]) pieces[i].coverageZone=1;
			    else
				if(!coverageZoneUsed[0]) pieces[i].coverageZone=0;
				else
				    if(!coverageZoneUsed[2]) pieces[i].coverageZone=2;
			}
			else{
			    if(!coverageZoneUsed[2]) pieces[i].coverageZone=2;
			    else
				if(!coverageZoneUsed[1]) pieces[i].coverageZone=1;
				else
				    if(!coverageZoneUsed[0]) pieces[i].coverageZone=0;
			}
		}
		if(pieces[i].coverageZone!=-1){
		    coverageZoneUsed[pieces[i].coverageZone]=true;
		    log(0, "coverage zone " + pieces[i].coverageZone);
		}

            }
        }
    }
   
    /**
     * True when the square appears at least twice in the current pursuit; always false when not
     * pursuing.
     */
    public boolean isInPursuitTwice(int square){
	if(!pursuing) return false;
	int occurances=0;
	for(int i=0; i<pursuitLength; i++){
	    if(pursuitPath[i]==square) occurances++;
	}
	return (occurances>=2);
    }

	
	   /**
	    * This method is called whenever a piece is moved
	    *
	    * @param from_ square the piece is moved from
	    * @param to_ square the piece is moved to
	    * @param taken a tern value that is either 0 if both pieces are removed,
	    *				<br>+1 if the moving piece wins,
	    *				<br> -1 if the moving piece loses
	    */
	   public void onPieceMoved(int from_, int to_, int taken) {
	       	
	       // When our piece steps onto the guessed flag square and the attacked card is not
	       // rank 12, the guess is dropped and the square above it loses bombFound, so
	       // getProtection weighs it again.
	       if(pieces[from_].owner ==1 && to_==flagGuess && game.cardB%13!=12){
		   flagGuess=-1;
		   pieces[to_-10].bombFound=false;
	       }
	       
	       // Blocks aimed at the square being vacated are redirected to to_ only when the blocked
	       // piece sits on the previous move's destination; all others are cleared.
	       for(int i=0; i<100; i++){
		   if(pieces[i].blocked&&pieces[i].targetSquare==from_)
		       // if the blocked piece's target retreated, move its target accordingly
		       if(lastMove[1]==i)
			   pieces[i].targetSquare=to_;
		       else{
			   log(0, "cleared blocking of " + i + " attacking " + pieces[i].targetSquare);
			   pieces[i].blocked=false;
			   pieces[i].targetSquare=-1;
		       }
	       }

		   // Runs before lastMove is updated, so lastMove[1] is still the square the previous move
		   // ended on. A pursuit continues while each of our moves lands next to that square.
		   // Reaching a square already visited twice blocks the chasing piece from attacking it,
		   // which ends back-and-forth chases. This only applies once the session has more than
		   // two moves.
		   if(pieces[from_].owner==1 && game.session.moveCount>2){
		   // piece that has been moved has to be checked for infinite attacks
		   // scenario: piece moves back and forth repeatedly onto a field that gets attacked
		       if(pursuing){
			   if(isInPursuitTwice(to_)){
			       pieces[from_].blocked=true;
			       pieces[from_].targetSquare=lastMove[1];
			       log(0, "infinite attacking: blocking " + from_ + " from attacking " + pieces[from_].targetSquare);
			   }
			   else{
			       if(manhattanDistance(to_,lastMove[1])==1){
				   pursuitPath[pursuitLength]=to_;
				   pursuitLength++;
			       }
			       else pursuing=false;
			   }
		       }
		       else{
			   if(manhattanDistance(to_,lastMove[1])==1){
			       pursuing=true;
			       pursuitPath[0]=to_;
			       pursuedPiece=lastMove[1];
			       pursuitTarget=to_;
			       pursuitLength=1;
			   }
		       }
		   }

	       // Must stay after the pursuit check above, which reads the previous move.
	       lastMove[0]=from_;
	       lastMove[1]=to_;
	       
	       /* if the target square is empty, just move the piece */
	       if (pieces[to_].owner == 0) {
		   /* guess the opponent's spy */
		   if(pieces[from_].owner ==2 && !pieces[from_].hasMoved){
		       // On an opponent piece's first move (hasMoved still false), a spy is recorded
		       // with a chance of 7 in 10: abs(nextInt()%10) lies in 0..9 and passes for 3..9.
		       if(game.session.board.cards[from_]%13==10) // square is occupied by spy
			   if(java.lang.Math.abs(random.nextInt()%10)>2)
			       pieces[from_].rank=10;
		   }

		   copyPiece(pieces[from_], pieces[to_]);
		   // Only rank 9 can cover more than one square, so such a move reveals a scout.
		   if(Board.isFarApart(from_,to_)) 
		       pieces[to_].rank=9;
	       }
	       else { 
		   if(taken == 1) {
		       // bombFound is not touched by copyPiece or clearPiece, so it stays with the square
		       // and keeps counting in getProtection after the piece changes.
		       if(pieces[to_].owner == 2 && game.cardB%13==11) // a bomb was hit
				 pieces[to_].bombFound=true;
		       
		       if(pieces[to_].owner==2)
			   opponentRankCounts[game.cardB%13]--;
		       else
			   playerRankCounts[game.cardB%13]--;
		       
		       copyPiece(pieces[from_], pieces[to_]);
		       // The winner's rank is now known and is read from the board.
		       pieces[to_].rank=game.session.board.cards[to_]%13;
		   }
		   
		   if(taken == 0) {
		       opponentRankCounts[game.cardA%13]--;
		       playerRankCounts[game.cardA%13]--;        
		       // both have been taken, release their coverage zones
		       if(pieces[from_].invincible && pieces[from_].coverageZone>-1){
			   coverageZoneUsed[pieces[from_].coverageZone]=false;
		       }
		       if(pieces[to_].invincible && pieces[to_].coverageZone>-1){
			   coverageZoneUsed[pieces[to_].coverageZone]=false;	          
		       }                
		       clearPiece(pieces[from_]);
		       clearPiece(pieces[to_]);
		   }
		   
		   if(taken == -1) {
		       if(pieces[to_].owner == 2 && game.cardB%13==11) // a bomb was hit
				 pieces[to_].bombFound=true;
		       
		       if(pieces[from_].owner == 2)
			   opponentRankCounts[game.cardA%13]--;
		       else
			   playerRankCounts[game.cardA%13]--;
		       
		       clearPiece(pieces[from_]); // the moving piece was taken
		       pieces[to_].rank=game.session.board.cards[to_]%13; // the attacked piece remains
		   }

	       // Our marshal can only lose to the spy, so once the opponent has no spy left it is
	       // marked invincible.
	       if( !spyGone && opponentRankCounts[10] == 0) {
		 markInvincibleRank(1);
				spyGone = true;
	       }
           
	       // once all opponent pieces of a rank are gone, our matching ranks become invincible
	       while(opponentRankCounts[currentRank] == 0) {
		   if(currentRank == 1) {
		       markInvincibleRank(2);
		       if(opponentRankCounts[10] == 0) {
			   markInvincibleRank(1);
			   spyGone = true;
		       }
		       currentRank++;
		   } else {
		       markInvincibleRank(currentRank);
		       markInvincibleRank(currentRank+1);
		       currentRank++;
		   }
	       }
	   }


		   if(pursuing) log(0, "Piece " + pursuitTarget + " is pursuing " + pursuedPiece + " for " + pursuitLength + " fields.");
           
	   }
 
	
	/**
	 * This method copies the data structure of one piece into another
	 *
	 * @param src piece
	 * @param dest piece
	 */
    public void copyPiece(TurnState src, TurnState dest) {
        // Fields are copied before src is cleared. dest.hasMoved is set so the piece counts as
        // moved from now on; bombFound is not copied.
        dest.owner = src.owner;
        dest.rank = src.rank;
        dest.lastTo = src.lastTo;
        dest.role=src.role;
        dest.targetSquare=src.targetSquare;
   	    dest.coverageZone=src.coverageZone;
        dest.isLocked=src.isLocked;
        dest.invincible=src.invincible;        
				dest.hasMoved = true;
				dest.blocked=src.blocked;
   	    clearPiece(src);
    }

	/**
	 * This method clears data structure for piece.
	 *
	 * @param piece the piece to clear
	 */
    public void clearPiece(TurnState piece){
        piece.owner = 0;
        piece.rank = -1;
        piece.lastTo = -1;
		piece.role=-1;
		piece.targetSquare=-1;
		piece.coverageZone=-1;
		piece.hasMoved=false;
		piece.isLocked=false;
		piece.invincible=false;
		piece.blocked=false;
    }
	
	/**
	 * This method compares two ranks.
	 *
	 * @param srcRank rank of the attacked piece
	 * @param destRank rank of the attacking piece
	 *
	 * @return +1 if destRank beats srcRank, 0 if they are equal, -1 otherwise
	 */
    public int compareRank(int srcRank, int destRank) {
        // Rank 1 is the strongest and larger numbers are weaker. A flag (12) always loses, a bomb
        // (11) loses only to a miner (8), and a marshal (1) loses to an attacking spy (10).
        // Example: compareRank(5, 3) is 1, compareRank(11, 3) is -1.
        if(srcRank==12||(srcRank==11&&destRank==8)||(srcRank==1&&destRank==10)) return 1;
        if(srcRank!=11&&destRank<srcRank) return 1;
        if(destRank==srcRank) return 0;
	return -1;
    }
	
	/**
	 * This method loops through all the moves and returns one with the best value.
     * It determines the value of moves using a number of different ways.
	 *
	 * @return index of the move with the best value
	 */
    public int evaluateMoves() {
		Counter path = new Counter();
		int max = 0;
    int[] scores = new int[game.session.board.moveCount];

	for(int i=0; i<100; i++){
	    if(pieces[i].blocked)log(0, "Blocked: " + i + " attacking " + pieces[i].targetSquare);
	}

    	for (int i=0; i<game.session.board.moveCount; i++) scores[i] = 0;

		// check if we can guess the opponent's flag square
		
		int guessQuality=1;
		int foundFlags=0;
		int[] flagGuesses=new int[6];

		// Collects up to six opponent squares at the highest protection level seen so far; a
		// higher level restarts the list. Example: levels 1, 1, 2 leave one candidate at level 2.
		for (int i=0; i < 100; i++) {
	  if (pieces[i].owner == 2) {
	      if(getProtection(i)==1 && guessQuality==1){
		  flagGuesses[foundFlags]=i;
		  foundFlags++;
	      }
	      if(getProtection(i)==2){
		  if(guessQuality==1){
		      guessQuality=2;
		      foundFlags=0;
		  }
		  if(guessQuality==2){
		      flagGuesses[foundFlags]=i;
		      foundFlags++;
		  }
	      }
	      if(getProtection(i)>2){
		  if(guessQuality<3){
		      guessQuality=3;
		      foundFlags=0;
		  }
		  if(guessQuality==3){
		      flagGuesses[foundFlags]=i;
		      foundFlags++;
		  }
	      }
	  }
	  // Six candidates are too many to choose from, so no guess is made and flagg stays -1.
	  if(foundFlags==6) break;
	}

	int flagg=-1;

	// With no candidates the guess becomes -1.
	if(foundFlags<6&&foundFlags!=lastFlagCount){ // only pick a new guess when the number of candidates changed
	    log(0, "There are " + foundFlags + " potential Flags with probability " + guessQuality);
	    if(foundFlags>0)
		flagg=flagGuesses[java.lang.Math.abs(random.nextInt()%foundFlags)];
	    log(0, "Best flag guess: " + flagg + " probability (1-3): " + guessQuality);
	    flagGuess=flagg;
	    lastFlagCount=foundFlags;
	}

	// continue using previous guess if no new flag options
	if(foundFlags<6&&foundFlags>0)
	    flagg=flagGuess;

	if(flagg>-1){
	    log(0, "Attacking flag at " + flagg);
	    // guessed flag square
	    for (int i = 0; i < game.session.board.moveCount; i++) {
		if (game.session.board.moves[i][1] == flagg) {
		    int score = 500;
		    scores[i] += score;
		    log(score, "Hitting potential flag at: " + flagg);
		}
	    }
	    int mobility=countFreeNeighbors(flagg);
	    log(0, "mobility flag: " + mobility);
	    if(mobility>0){
		for (int i=0; i < 100; i++) {
		    if (pieces[i].owner == 1&&((pieces[i].rank%13)!=11&&(pieces[i].rank%13)!=12)){
			if(findPath(i, flagg, path, 8)){
			    int mi=game.session.board.indexOfMove(path.values[0], path.values[1]);
			    if (mi != -1){
				// Shorter routes score higher: 400-25*steps, so three steps give 325.
				int score = 400-25*path.count;
				scores[mi] += score;
				log(score, "Attacking potential open flag at " + flagg + " by " + i);
			    }
			}
		    }
		}
	    }
	    else if((pieces[flagg-10].rank<0)||((pieces[flagg-10].rank%13)==11)){
		// on an unknown piece or a bomb in front of the flag, send miners
		for(int i=0; i<100; i++){
		    if (pieces[i].owner == 1 && (pieces[i].rank%13)==8 && i!=flagg-10&&findPath(i, flagg-10, path, 12)){
			int mi=game.session.board.indexOfMove(path.values[0], path.values[1]);
			if(mi!=-1){
			    int score = 400-path.count*25;
			    scores[mi] += score;
			    log(score, "Miner attack from "+i+" to "+(flagg-10)+" via "+path.values[1]);
			}
		    }
		}
	    }
	}


	// scoring for attacks on known opponent pieces
	
        for (int i=0; i < 100; i++) {
            if (pieces[i].owner == 2&&pieces[i].rank>0) {
                /* Attack the enemy figure */
		for (int j=0; j < 100; j++) {
		    if((pieces[j].blocked && pieces[j].targetSquare==i)) continue; // we are blocked from moving
		    // Invincible pieces are scored in the next loop, not here. The attacker must beat the
		    // target, and the target must not sit next to a known opponent that beats the
		    // attacker.
		    if (!pieces[j].invincible && pieces[j].owner == 1 && 
			    compareRank(pieces[i].rank%13, pieces[j].rank%13) == 1) {
			    if(!isCoveredBy(i, pieces[j].rank%13)){
				if(findPath(j, i, path, 8)){
				int mi=game.session.board.indexOfMove(path.values[0], path.values[1]);
				if (mi != -1){
				    // Example: a rank 6 target and a rank 3 attacker two steps away give (11-6)*40
				    // = 200, minus 20 for the extra step = 180, minus (11-3)*5 = 40, leaving 140.
				    // The last term makes weaker attackers cheaper to use.
				    int score = (11-(pieces[i].rank%13))*40;
				    if(pieces[j].rank%13!=9) score-=20*(path.count-1);
				    if(pieces[i].rank%13==11) score=250;
				    if(pieces[i].rank%13==10 && playerRankCounts[1]==1&&path.count==1)
					score = 500;
				    if(pieces[i].rank%13==1) score=600;
				    score-=(11-(pieces[j].rank%13))*5;
				    // While our marshal remains, a scout scores 400 on the direct move from j to
				    // the spy and skips the regular score.
				    if(pieces[j].rank%13==9 && pieces[i].rank%13==10 && playerRankCounts[1]==1){ // attack a spy directly with a scout
					int move = game.session.board.indexOfMove(j,i);
					if(move!=-1){
					    scores[move]+=400;
					    log(scores[move], "attacking spy at "+i+" by scout from "+j);
					    continue;
					}
				    }
				    if(score>0) { // don't attack on losing exchanges
					pieces[j].isLocked=false;
					scores[mi] += score;
			log(score, "attack score from "+j+" to "+i);
				    }
				    else
					log(score, "no attack score from "+j+" to "+i);
				}
				}
			    }
			    else
				log(0, "no attack score for "+j+" to "+i+" (piece is covered)");
		    }
		}
	    }
	}       

	// scoring for invincible pieces attacking opponent pieces known to have moved

	for (int i=0; i < 100; i++) {
            // Only invincible pieces chase opponent pieces marked hasMoved, within 4
            // steps. A known target scores (11-rank)*40 and an unknown one 100; an adjacent target
            // adds 150, otherwise 20 per extra step is taken off.
            if (pieces[i].owner == 2 && pieces[i].hasMoved) {
		for (int j=0; j < 100; j++) {
		    if((pieces[j].blocked && pieces[j].targetSquare==i)) continue; // we are blocked from moving
		    if (pieces[j].invincible && findPath(j, i, path, 4)){
			int move = game.session.board.indexOfMove(path.values[0], path.values[1]);
			if (move != -1){
			    int score;
			    if(pieces[i].rank>0) score=(11-(pieces[i].rank%13))*40;
				else score=100;
			    if(path.count==1) score+=150;
			    else score-=20*(path.count-1);
			    scores[move] += score;
				log(score, "invincible attack score from "+j+" to "+i);
			}
		    }
		}
	    }
        }

	// scoring for flag defending
        // defend flag against approaching pieces
        if(game.session.moveCount>12)
	    for (int i=0; i < 100; i++) {
		// Only after 12 moves, and only for opponent pieces within 4 squares of our flag.
		if (pieces[i].owner == 2 && manhattanDistance(i, flagSquare) < 5) {
		    log(0, "Flag under attack by: " + i);
                    for (int j=0; j < 100; j++) {
			    if (pieces[j].owner == 1) {
				// The defender mark (role 2) is reset and set again on each evaluation, so
				// a piece keeps it only while it is still defending.
				if(pieces[j].role==2)
				    pieces[j].role=-1; // continue defending each move
				// skip defenders that cannot beat a known attacker, or are too weak against an unknown one
                if ((pieces[i].rank > 0 && compareRank(pieces[i].rank%13, pieces[j].rank%13)<0) 
					|| (pieces[i].rank<=0 && pieces[j].rank%13>8)) continue;
				// On the small board only pieces within 5 squares of the flag defend.
				if(smallBoard && manhattanDistance(j,flagSquare)>5) continue;
			    if (manhattanDistance(j,i)==1){
				// we can hit the attacker
				int move = game.session.board.indexOfMove(j,i);
				if(move!=-1){
				    // Hitting the attacker scores 800 less 10 per square between it and the flag.
				    int score = 800-10*manhattanDistance(flagSquare,i);
				    pieces[j].role=2; // found a flag defender
				    scores[move] += score;
				    log(score, "defending flag with "+j+" hitting!"); 
				}
			    }
			    else{	
				// we can try to catch the attacker
				int mind = manhattanDistance(j,flagSquare)+manhattanDistance(j,i);
				// A move that lowers the defender's summed distance to flag and attacker scores
				// 800-25*div-10*(distance to attacker); an equal sum starts from 400. This applies
				// only to defenders within 8 squares of the flag, while the attacker is no farther
				// from the flag than the defender.
				for(int m=0; m<game.session.board.moveCount; m++){
				    if(game.session.board.moves[m][0]!=j) continue;
				    if(manhattanDistance(flagSquare,j)<9)
				    if(compareDistance(j,i,flagSquare)>=0){
					int div = manhattanDistance(flagSquare, game.session.board.moves[m][1])+manhattanDistance(i,game.session.board.moves[m][1]);
					if(div<mind){
					    int score = 800-(25*div)-(10*manhattanDistance(i, game.session.board.moves[m][1]));
					    pieces[j].role=2; // found a flag defender
					    scores[m] += score;
					    log(score, "defending flag with "+j+"");
					}
					if(div==mind){
					    int score = 400-(25*div)-(10*manhattanDistance(i, game.session.board.moves[m][1]));
					    pieces[j].role=2; // found a flag defender
					    scores[m] += score;
					    log(score, "defending flag with "+j+" potentially");
					}
				    }
				}
			    }
			}
                    }
                }
            }

		
	int[] moves = new int[100];
		int bestNum = 0;
		int bestIndex = 0;
		max = 0;
		int nElems = game.session.board.moveCount;
		for (int i = 0; i < nElems; i++) {
			log(0, "Evaluating: " + game.session.board.moves[i][0] + "->" + game.session.board.moves[i][1]);
			int score = scoreMove(game.session.board.moves[i][0], game.session.board.moves[i][1]);
			log(score, "returned - " + score + " added");
			
			// Compute the total
			scores[i] += score;
			log(0, "Total score: " + scores[i]);
			// A total must be above zero to start a new maximum. If every total is negative,
			// bestNum stays 0 and move index 0 is returned.
			if (scores[i] > max) {
			// If it's new max score, then reset the moves array and max
				moves[0] = i;
				bestNum = 1;
				max = scores[i];
			}
			else if (scores[i] == max) {
				moves[bestNum] = i;
				bestNum++;
			}
		}
		if (bestNum > 0)
			bestIndex = java.lang.Math.abs((random.nextInt() % bestNum));
		int ef = game.session.board.moves[moves[bestIndex]][0];
		int et = game.session.board.moves[moves[bestIndex]][1];
		log(0, "Bestmove: " + ef + "->" + et + " score:" + max);
		log(0,"");

	// A best total of 400..500 gives the mover a target square in rows 7-9 near its destination
	// column. This applies unless it is a spy, on the full board a rank 1-3 piece, or already has
	// a target. Otherwise the piece is locked, and scoreMove penalizes it until a move scores
	// above 500.
	if(max>=400&&max<=500){
	    if((pieces[ef].rank%13)!=10&&(smallBoard?true:(pieces[ef].rank%13>3))&&pieces[ef].role==-1){
				pieces[ef].role=4; // mark piece as attacking a target square
		for(int j=0; j<10; j++){
		    // Up to ten tries for an opponent square of unknown rank or one that passes
		    // compareRank; the last square tried stays as the target even if none passed. y is
		    // et's column plus -3..3, clamped to 0..9.
		    int x=7+java.lang.Math.abs(random.nextInt()%3);
		    int y=(et%10)+(random.nextInt()%4);
		    if(y<0) y=0;
		    if(y>9) y=9;
		    pieces[ef].targetSquare=10*x+y;
		    if(pieces[10*x+y].owner==2&&(
		       pieces[10*x+y].rank<=0||compareRank(pieces[10*x+y].rank%13,pieces[ef].rank%13)>=0))
			break;
		}
				log(0, "initial attack target " + pieces[ef].targetSquare + " for " + ef);
	    }
	    else{
		// BUMP to prevent circular reasoning
		pieces[ef].isLocked=true;
				log(0, "circular reasoning prevention for: " + ef);
	    }
	}
		
	// check if piece has reached its target square or the target is threatened
	int threat=0;
				
	CellInfo info=new CellInfo();
	threat=assessThreat(pieces[ef].targetSquare, info);

	// A target that was reached, or that sits next to a known threatener (assessThreat 1 or 2), is
	// replaced by one in rows 8-9 different from the old one.
	if(pieces[ef].role==4&&
		(pieces[ef].targetSquare==et||(threat==1)||(threat==2))){ // if piece reached target square - or alternatively is threatened by dangerous moves
	    if(pieces[ef].targetSquare==et)
					log(0, "Target " + pieces[ef].targetSquare + " reached");
			else
					log(0, "Target " + pieces[ef].targetSquare + " can't be hit");
		int oldSquare=pieces[ef].targetSquare;
	    for(int j=0; j<10; j++){ // try 10 times to find a new target
		int x=8+java.lang.Math.abs(random.nextInt()%2);
		int y=(et%10)+(random.nextInt()%4);
		if(y<0) y=0;
		if(y>9) y=9;
		pieces[ef].targetSquare=10*x+y;
				if(pieces[10*x+y].owner==2&&10*x+y!=oldSquare&&(pieces[10*x+y].rank<=0
									      ||compareRank(pieces[10*x+y].rank%13,pieces[ef].rank%13)>=0))
		    break;
	    }
			log(0, "new target: " + pieces[ef].targetSquare);
	}

	
	// A move scoring above 500 releases the lock set above.
	if(pieces[ef].isLocked&&max>500){
	    pieces[ef].isLocked=false;
			log(0, "cleared circular prevention for "+ef);
	}
		
	log(0, "Last human move: " + game.session.board.side2From + " - " + game.session.board.side2To);
		
    return moves[bestIndex];
}


	/**
	 * Checks whether a square is part of the given path
	 *
	 * @param counter2 the path
	 * @param sq the square
	 *
	 * @return true, if the square is in the path
	 */
	public boolean containsSquare(Counter counter2, int sq) {
		for (int j = 0; j < counter2.count; j++)
			if (counter2.values[j] == sq)
				return true;
		return false;
	}


	/**
	 * Searches the shortest path over free squares from source to target
	 *
	 * @param source the source
	 * @param target the target
	 * @param bestPath receives the shortest path found
	 * @param maxDepth the max depth
	 *
	 * @return true, if a path was found
	 */
	public boolean findPath(int source, int target, Counter bestPath, int maxDepth) {
		// Depth-first search that keeps a per-level counter of the next direction to try (0 north,
		// 1 west, 2 south, 3 east). Intermediate squares must be empty and not Board.isBlocked;
		// the target itself may be occupied. Branches no shorter than the best path already found
		// are cut, so the shortest path within maxDepth is kept. counters holds 20 levels, so
		// maxDepth must stay below 19.
		Counter stack = new Counter();
		int[] counters = new int[20];
		stack.values[0] = source;
		counters[0] = 0;
		bestPath.count = 0;
		int top1 = stack.values[0];
		boolean active = true;
		boolean found = false;
		int minLength = 99;
		while (active) {
			int top = stack.values[stack.count];
			if (counters[stack.count] == 0) {
				counters[stack.count]++;
				if (top > 9) {
					if (top - 10 == target) {
						stack.count++;
						stack.values[stack.count] = target;
						found = true;
					} else if (stack.count < maxDepth && stack.count < minLength && 
						!Board.isBlocked(top - 10) && pieces[top - 10].owner == 0 &&
						!containsSquare(stack, top - 10)) {
						stack.count++;
						stack.values[stack.count] = top - 10;
						counters[stack.count] = 0;
						continue;
					}
				}
			}
			if (counters[stack.count] == 1) {
				counters[stack.count]++;
				if (top % 10 != 0) {
					if (top - 1 == target) {
						stack.count++;
						stack.values[stack.count] = target;
						found = true;
					} else if (stack.count < maxDepth && stack.count < minLength && 
						!Board.isBlocked(top - 1)
						&& pieces[top - 1].owner == 0 && !containsSquare(
						stack, top - 1)) {
						stack.count++;
						stack.values[stack.count] = top - 1;
						counters[stack.count] = 0;
						continue;
					}
				}
			}
			if (counters[stack.count] == 2) {
				counters[stack.count]++;
				if (top < 90) {
					if (top + 10 == target) {
						stack.count++;
						stack.values[stack.count] = target;
						found = true;
					} else if (stack.count < maxDepth && stack.count < minLength && 
						!Board.isBlocked(top + 10) && pieces[top + 10].owner == 0 &&
						!containsSquare(stack, top + 10)) {
						stack.count++;
						stack.values[stack.count] = top + 10;
						counters[stack.count] = 0;
						continue;
					}
				}
			}
			if (counters[stack.count] == 3) {
				counters[stack.count]++;
				if (top % 10 != 9) {
					if (top + 1 == target) {
						stack.count++;
						stack.values[stack.count] = target;
						found = true;
					} else if (stack.count < maxDepth && stack.count < minLength && 
                        !Board.isBlocked(top + 1) && pieces[top + 1].owner == 0 &&
						!containsSquare(stack, top + 1)) {
						stack.count++;
						stack.values[stack.count] = top + 1;
						counters[stack.count] = 0;
						continue;
					}
				}
			}
			if (found) {
				if (stack.count < minLength) {
					for (int k = 0; k <= stack.count; k++)
						bestPath.values[k] = stack.values[k];
					// bestPath.values[0] is the source, values[1] the first step and count the
					// number of steps, which callers use for indexOfMove and for distance
					// penalties.
					bestPath.count = stack.count;
					minLength = stack.count;
				}
				found = false;
			}
			// Backtracks to the deepest level that still has a direction left; once level 0 has
			// tried all four, the search ends.
			for (int j = stack.count; j >= 0; j--)
				if (counters[j] < 4) {
					stack.count = j;
					break;
				} else if (j == 0)
					active = false;
		}
		return bestPath.count > 0;
	}

	
	/**
	 * Checks whether evading the threatening piece is allowed by the five moves rule
	 *
	 * @param i the threatened square
	 * @param sq the square of the threatening piece
	 * @param side the target square of the move
	 *
	 * @return true, if evasion is allowed
	 */
	public boolean useFiveRulesEvasion(int i, int sq, int side) {
		// Only applies when the threatening piece sits on board.side2To.
		if (sq == game.session.board.side2To) {
			if (game.session.board.side2Repeats == 1 && game.session.board.side2From % 10 != i % 10
				&& game.session.board.side2From / 10 != i / 10 && sq % 10 != side % 10 && sq / 10 != side / 10) {
				log(0, "Starting using 5 rules evasion");
	    return true;
			}
			if (game.session.board.side2Repeats > 1 && game.session.board.side1Repeats < game.session.board.side2Repeats
				&& side == game.session.board.side1From) {
				log(0, "Continuing using 5 rules evasion: " + game.session.board
						.side2Repeats);
	    return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Computes the score of a single move
	 *
	 * @param sq the square moved from
	 * @param side the square moved to
	 *
	 * @return the score
	 */
	public int scoreMove(int sq, int side) {
		// Every move starts at 500 and is adjusted here; evaluateMoves adds the result to its
		// tactical scores.
		int sment = 500;
		boolean occupied = false;
		int threatened=0;
		CellInfo info=new CellInfo();
		CellInfo info2=new CellInfo();
		// Invincible pieces skip the threat checks here and for the destination below.
		if(!pieces[sq].invincible) threatened=assessThreat(sq, info);
		if(threatened>0) log(0, ""+sq+" is treatened by "+info.square+"; human moved to " + game.session.board.side2To + " inc: " + game.session.board.side2Repeats);

		if(threatened>0){
			pieces[sq].isLocked=false; // can't lock an attacked piece
			log(0, ""+sq+" is under attack: "+threatened);
			// Here a known threatener beats our piece. The retreat bonus depends on board.revealed
			// for our square and on a covering neighbour from findCover, and adds 10 per free
			// square next to the destination.
			if((threatened==1||threatened==2)&&compareRank(pieces[sq].rank%13,info.rank%13)==1){
				if(info.rank%13==10) sment+=500; // threatened by a spy
						// enter retreat maneuvers
						if(findCover(sq, info2)){
							if(game.session.board.revealed[sq]){
								if(compareRank(info2.rank%13, info.rank%13)==1)
									if(info2.revealed){
										if(useFiveRulesEvasion(sq, info.square, side)) sment+=100;
										sment+=10*countFreeNeighbors(side);
										sment+=400;
										log(400, "run - loose, known or moved, cover known");
									}
									else{
										if(useFiveRulesEvasion(sq, info.square, side)) sment+=100;
										sment+=10*countFreeNeighbors(side);
										sment+=350;
										log(350, "run - loose, known or moved, cover unknown");
									}
								else log(0, "no running - loose, known, but covered ok");
							} else log(0, "no running - loose, but unknown and covered");
						} else if(game.session.board.revealed[sq]){
							if(useFiveRulesEvasion(sq, info.square, side)) sment+=100;
							sment+=10*countFreeNeighbors(side);
							sment+=400;
							log(400, "run - loose, known, no cover");
						} else if((pieces[sq].rank%13)<=4&&pieces[sq].hasMoved){
			    if(useFiveRulesEvasion(sq, info.square, side)) sment+=75;
							sment+=10*countFreeNeighbors(side);
			    sment+=150;
			    log(150, "run - loose, unknown, high rank, moved, no cover");
			}
						else log(0, "no running - loose, unknown, low rank or not moved, no cover");
					}
			// Unknown threats only count for pieces with role above 0. Running is scored
			// when the cover does not beat a rank two numbers below ours; for example, rank 5
			// needs a cover that beats rank 3.
			if((threatened==2||threatened==3)&&pieces[sq].role>0){
						if(game.session.board.revealed[sq]){
			    if(!findCover(sq, info2)){
				if(useFiveRulesEvasion(sq, info.square, side)) sment+=100;
				sment+=10*countFreeNeighbors(side);
				sment+=250;
				log(250, "run - unknown threat, known, no cover");
			    }
			    else
				if(info2.revealed){ // covered
				    if(compareRank(pieces[sq].rank-2, info2.rank)<=0){
					if(useFiveRulesEvasion(sq, info.square, side)) sment+=100;
					sment+=10*countFreeNeighbors(side);
					sment+=200;
					log(200, "run - unknown threat, known, covered - not good, cover known");
				    }
				    else log(0, "no running, unknown threat, known, covered - good, cover known");
				}
				else{
				    if(compareRank(pieces[sq].rank-2, info2.rank)<=0){
					if(useFiveRulesEvasion(sq, info.square, side)) sment+=50;
					sment+=10*countFreeNeighbors(side);
					sment+=100;
					log(100, "run - unknown threat, known, covered - not good, cover unknown");
				    }
				    else log(0, "no running, unknown threat, known, covered - good, cover unknown");
				}
						} else if(pieces[sq].hasMoved){
			    if(findCover(sq, info2)){
				log(0, "no running - unknown threat, unknown, moved, covered");
			    }
			    else{
				if((pieces[sq].rank%13)>=5&&(pieces[sq].rank%13)!=10
				   &&(pieces[sq].rank%13)!=8){
				    if(useFiveRulesEvasion(sq, info.square, side)) sment+=25;
				    sment+=10*countFreeNeighbors(side);
				    sment+=50;
				    log(50, "run - unknown threat, unknown, moved, not covered, not valuable");
				}
				else{
				    if(useFiveRulesEvasion(sq, info.square, side)) sment+=75;
				    sment+=10*countFreeNeighbors(side);
				    sment+=150;
				    log(150, "run - unknown threat, unknown, moved, not covered, valuable");
				}
										
			    }
						}	
						else log(0, "no running - unknown threat, unknown, not moved");
					}
		}

	
		// penalty for moving pieces that have not been moved yet
		if(sq<20&&!pieces[sq].hasMoved) sment-=15;
		if(sq>=20&&!pieces[sq].hasMoved) sment-=5;
		// On the small board unmoved pieces lose 50, and stepping one row forward gives 15 back.
		if(smallBoard&&!pieces[sq].hasMoved) sment-=50;
		if(smallBoard&&!pieces[sq].hasMoved&&side==sq+10) sment+=15;

				// penalties for leaving coverage zone
				
				if(pieces[sq].invincible&&pieces[sq].coverageZone==0&&sq==51) sment-=15;
				// Zone squares are 51, 54 and 58 for zones 0-2, and two rows ahead of the flag for
				// zone 3; leaving one costs 15.
				if(pieces[sq].invincible&&pieces[sq].coverageZone==1&&sq==54) sment-=15;
				if(pieces[sq].invincible&&pieces[sq].coverageZone==2&&sq==58) sment-=15;
				if(pieces[sq].invincible&&pieces[sq].coverageZone==3&&sq==flagSquare+20) sment-=15;

		// With a target, a scout earns 10 per square travelled. Without one it loses 10 less the
		// distance, e.g. -9 for one square and -6 for four.
		if((pieces[sq].rank%13)==9&&!smallBoard){ // scouts
			if(pieces[sq].role==4)
				sment+=10*manhattanDistance(sq,side);
			else
			    sment-=10-manhattanDistance(sq,side);
		}
		
		if((pieces[sq].rank%13)==9&&smallBoard){ // scouts
		if(pieces[sq].role==4)
		    sment+=12-manhattanDistance(side, pieces[sq].targetSquare);
		else
		    sment-=10-manhattanDistance(sq,side);
		}
		
		if(pieces[side].owner>0) { 
            occupied = true;
	    pieces[sq].isLocked=false;
            if(pieces[side].rank>0){
	        // A negative result means our piece loses. A tie also costs 500 unless the piece is a
	        // flag defender (role 2).
	        if(compareRank(pieces[side].rank%13, pieces[sq].rank%13) < 0) {
                    sment -= 500;
			        log(-500, "no hitting - suicide");
		    }
		    if(compareRank(pieces[side].rank%13, pieces[sq].rank%13) == 0) {
			    if(pieces[sq].role!=2){ // not a flag defender
				    sment -= 500;
				    log(-500, "no hitting - suicide");
			    }
		    }
	        } else if(!smallBoard){
		    // On the full board, an invincible piece avoids unknown pieces that never moved,
		    // except the guessed flag.
		    if(pieces[sq].invincible && !pieces[side].hasMoved
				&& flagGuess != side) {
				sment -= 500;
								log(-500, "not moved: don't hit with invincible piece");
			} 
			else
							log(0, "no penalty for hitting unknown pieces");
		}
		}
        
        // evaluate threat level of target square
					int threatened2=0;
							// This overwrites info, which still held the threat found for sq.
							if(!pieces[sq].invincible) threatened2=assessThreat(side, info);
        if(threatened2 > 0) {
		    // A positive compareRank(ours, threatener) means the neighbour beats our piece.
		    if((threatened2==1||threatened2==2) && compareRank(pieces[sq].rank%13, info.rank%13) > 0) {
                    if(!game.session.board.revealed[sq] && !occupied) {
                        sment -= 250;
			log(-250, "threatened - unknown, higher piece");
                    } else {
                        sment -= 375;
			log(-375, "threatened - known, higher piece");
                    }
                }
		    if((!smallBoard) && (threatened2 == 2 || threatened2 == 3) && pieces[sq].role!=4) {
                    if(!game.session.board.revealed[sq] && !occupied) {
                        sment -= 25;
			log(-25, "threatened - unknown, unknown piece");
                    } else {
                        sment -= 100;
			log(-100, "threatened - known, unknown piece");
                    }
                }
            }
            
        // don't move into passage next to opponent pieces

		if(!smallBoard&&pieces[sq].invincible && side == sq + 10 && side < 90 && flagGuess != side) {
			// An invincible piece moving one row ahead checks the east side (sq+1, sq+11) from
			// columns 0, 4 or 8, and the west side (sq-1, sq+9) from columns 1, 5 or 9.
			if((sq % 10 == 0 || sq % 10 == 4 || sq % 10 == 8)
				&& (pieces[sq + 11].owner == 2 
				|| pieces[sq + 1].owner == 2)) {
				sment -= 450;
				log(-450, "no passage");
			}
			if((sq % 10 == 1 || sq % 10 == 5 || sq % 10 == 9)
				&& (pieces[sq + 9].owner == 2 
				|| pieces[sq - 1].owner == 2)) {
				sment -= 450;
				log(-450, "no passage");
				}
		}
        
    
	    if(!smallBoard&&pieces[sq].invincible && pieces[sq].coverageZone >= 0) {
		    if(pieces[sq].coverageZone==3) // invincible passage
					if(sq != flagSquare + 20){
						// Closing in on the zone square earns 75 and keeping the same distance
						// earns 25.
						if(compareDistance(sq,side, flagSquare + 20) == 1){
				sment += 75; // defending flag
							log(75, "invincible: Defending flag");
						}
				if(compareDistance(sq,side, flagSquare + 20) == 0){
				    sment += 25;
							log(25, "invincible: Wandering flag");
						}
					}
            if(pieces[sq].coverageZone==0&&sq != 51){
							
							if(compareDistance(sq, side, 51) == 1) {
								sment += 75;
								log(75, "Marching to passage 0");
							}
							if(compareDistance(sq,side, 51) == 0) {
								sment += 25;
								log(25, "Wandering to passage 0");
							}
            }
            if(pieces[sq].coverageZone==1&&sq != 54){
							if(compareDistance(sq, side, 54) == 1) {
								sment += 75;
								log(75, "Marching to passage 1");
							}
							if(compareDistance(sq,side, 54) == 0) {
								sment += 25;
								log(25, "Wandering to passage 1");
							}
            }
            if(pieces[sq].coverageZone==2&&sq != 58){
							if(compareDistance(sq, side, 58) == 1) {
								sment += 75;
								log(75, "Marching to passage 2");
							}
							if(compareDistance(sq,side, 58) == 0) {
								sment += 25;
								log(25, "Wandering to passage 2");
							}
		    }

        }
				
		// Runs after all other adjustments: a spy move that ended below the 500 base loses another
		// 250.
		if((pieces[sq].rank%13)==10&&sment<500) sment-=250; // penalize weak spy moves

		if(pieces[sq].role==4){
		    if(compareDistance(sq,side,pieces[sq].targetSquare)==1){
			sment+=125;
			log(125, "attacking square "+pieces[sq].targetSquare);
		    }
		    if(compareDistance(sq, side,pieces[sq].targetSquare)==0){
			sment+=30;
			log(30, "attacking square "+pieces[sq].targetSquare);
		    }
		}			
	    
		if(pieces[sq].isLocked){
		    // penalize locked pieces to avoid repeating moves
			int priority=-160;
			// Scouts get -300 in total, other pieces -160.
			if((pieces[sq].rank%13)==9) priority-=140;
			sment+=priority;
			log(priority, "circular reasoning prevention");
		}
		
		return sment;
	}


	public int manhattanDistance(int p1, int p2){
	    // Squares are numbered 10*row+column; for example, 23 to 57 is |3-7|+|2-5| = 7.
	    int dist=
		java.lang.Math.abs((p1%10)-(p2%10)) +
		java.lang.Math.abs(p1/10 - p2/10);
	    return dist;
	}
	
	/**
	 * Returns 1 when p2 is nearer to pl than p1, 0 when they are equally near, and -1 when p2 is
	 * farther.
	 */
	public int compareDistance(int p1, int p2, int pl){
	int compd1 = manhattanDistance(p1,pl);
	int compd2 = manhattanDistance(p2,pl);
	if(compd2<compd1) return 1;
	if(compd2==compd1) return 0;
	return -1;
    }

    /**
     * Counts empty, non-blocked orthogonal neighbours inside the board.
     */
    public int countFreeNeighbors(int sq){
	int neighbors=0;
	if(sq > 9 && pieces[sq - 10].owner == 0 && 
						!Board.isBlocked(sq - 10)){
	    neighbors++;
	}
	if(sq % 10 > 0 && pieces[sq - 1].owner == 0 && 
						!Board.isBlocked(sq - 1)){
	    neighbors++;
	}
	if(sq % 10 < 9 && pieces[sq + 1].owner == 0 && 
			 !Board.isBlocked(sq + 1)){
	    neighbors++;
	}
	if(sq < 90 && pieces[sq + 10].owner == 0 && 
			 !Board.isBlocked(sq + 10)){
	    neighbors++;
	}
	return neighbors;
    }

    // calculates "security" of passed square
    public int getProtection(int sq){
	// Returns 0 as soon as a usable neighbour without bombFound is empty or ours, or is an
	// opponent whose rank is known or who has moved. Otherwise the result is 1 plus the number of
	// bombFound neighbours; board edges and Board.isBlocked squares add nothing. Example: two
	// unknown unmoved opponents and one bombFound square around it give 2.
	int isVulnerable=1;
	if(sq>9&&!Board.isBlocked(sq-10)){ // north
	    if(pieces[sq-10].owner==2){
		if(pieces[sq-10].rank>0&&!pieces[sq-10].bombFound) return 0;
		if(pieces[sq-10].hasMoved&&!pieces[sq-10].bombFound) return 0;
	    }
	    if(pieces[sq-10].owner==0||pieces[sq-10].owner==1){
		if(!pieces[sq-10].bombFound) return 0;
	    }
	    if(pieces[sq-10].bombFound) isVulnerable++;         
	}
	if(sq%10>0&&!Board.isBlocked(sq-1)){ // west
	    if(pieces[sq-1].owner==2){
		if(pieces[sq-1].rank>0&&!pieces[sq-1].bombFound)  return 0;
		if(pieces[sq-1].hasMoved&&!pieces[sq-1].bombFound) return 0;
	    }
	    if(pieces[sq-1].owner==0||pieces[sq-1].owner==1){
		if(!pieces[sq-1].bombFound) return 0;
	    }
	    if(pieces[sq-1].bombFound) isVulnerable++;         
	}
	if(sq%10<9&&!Board.isBlocked(sq+1)){ // east
	    if(pieces[sq+1].owner==2){
		if(pieces[sq+1].rank>0&&!pieces[sq+1].bombFound)  return 0;
		if(pieces[sq+1].hasMoved&&!pieces[sq+1].bombFound) return 0;
	    }
	    if((pieces[sq+1].owner==0||pieces[sq+1].owner==1)){
		if(!pieces[sq+1].bombFound) return 0;
	    }
	    if(pieces[sq+1].bombFound) isVulnerable++;         
	}
	if(sq<90&&!Board.isBlocked(sq+10)){ // south
	    if(pieces[sq+10].owner==2){
		if(pieces[sq+10].rank>0&&!pieces[sq+10].bombFound)  return 0;
		if(pieces[sq+10].hasMoved&&!pieces[sq+10].bombFound) return 0;
	    }
	    if((pieces[sq+10].owner==0||pieces[sq+10].owner==1)){
		if(!pieces[sq+10].bombFound) return 0;
	    }
	    if(pieces[sq+10].bombFound) isVulnerable++;         
	}
	return isVulnerable;
    }

	
	/**
	 * Finds the strongest own neighbour that could defend the square
	 *
	 * @param sq the square
	 * @param info receives the found neighbour
	 *
	 * @return true, if such a neighbour exists
	 */
	public boolean findCover(int sq, CellInfo info){
			// Starting from 12 lets any own piece below rank 11 win the first comparison; a later
			// neighbour replaces it when compareRank says it beats the current best. info.square
			// gets its square and info.rank its rank.
			int bestRank=12;
			if(sq<90&&pieces[sq+10].owner==1&&pieces[sq+10].rank%13<11 &&compareRank(bestRank,pieces[sq + 10].rank%13)==1){
				bestRank=pieces[sq + 10].rank%13;
				info.square=sq+10;
			}
			if(sq>9&&pieces[sq-10].owner==1&&pieces[sq-10].rank%13<11 &&compareRank(bestRank,pieces[sq - 10].rank%13)==1){
				bestRank=pieces[sq - 10].rank%13;
				info.square=sq-10;
			}
			if(sq%10<9&&pieces[sq+1].owner==1&&pieces[sq+1].rank%13<11  &&compareRank(bestRank,pieces[sq + 1].rank%13)==1){
				bestRank=pieces[sq + 1].rank%13;
				info.square=sq+1;
			}
			if(sq%10>0&&pieces[sq-1].owner==1&&pieces[sq-1].rank%13<11 &&compareRank(bestRank,pieces[sq - 1].rank%13)==1){
				bestRank=pieces[sq - 1].rank%13;
				info.square=sq-1;
			}
			if(bestRank<12){
				info.rank=bestRank;
				info.value=1;
				info.revealed=game.session.board.revealed[info.square];
		    return true;
		}
			else return false;
		}

    /**
     * True when a neighbouring opponent of known rank, other than a bomb, beats the given rank.
     */
    public boolean isCoveredBy(int sq, int rank){
	boolean covered=false;
	if(sq<90&&pieces[sq+10].owner==2&&pieces[sq+10].rank>0&&pieces[sq+10].rank%13!=11
	   &&compareRank(rank,pieces[sq + 10].rank%13)==1){
	    covered=true;
	}
	if(sq>9&&pieces[sq-10].owner==2&&pieces[sq-10].rank>0&&pieces[sq-10].rank%13!=11
	   &&compareRank(rank,pieces[sq - 10].rank%13)==1){
	    covered=true;
	}
	if(sq%10<9&&pieces[sq+1].owner==2&&pieces[sq+1].rank>0&&pieces[sq+1].rank%13!=11
	   &&compareRank(rank,pieces[sq + 1].rank%13)==1){
	    covered=true;
	}
	if(sq%10>0&&pieces[sq-1].owner==2&&pieces[sq-1].rank>0&&pieces[sq-1].rank%13!=11
	   &&compareRank(rank,pieces[sq - 1].rank%13)==1){
	    covered=true;
	}
	return covered;
    }


	
/**
 * Returns 0 with no opponent neighbour (bombs are skipped), 1 when the threat has a known rank, 2
 * when known and unknown ranks are both present, and 3 when only unknown ones are. info.rank and
 * info.revealed are written only for 1 and 2. info.square ends on the last neighbour that was
 * either unknown or a new strongest known one, checked in the order sq+10, sq-10, sq+1, sq-1.
 */
public int assessThreat(int sq, CellInfo info){
		int bestRank=12;
		int square=-1;
		int alert=0;
		int unknowns=0;
		if(sq<90&&pieces[sq+10].owner==2&&pieces[sq+10].rank%13!=11){	
			// compareRank(r, best) being -1 means the current best does not beat r, so the
			// strongest known neighbour is kept. Starting from 12 admits any first known rank.
			if(pieces[sq+10].rank>0 && compareRank(pieces[sq + 10].rank%13,bestRank%13)==-1){
				bestRank=pieces[sq + 10].rank%13;
				square=sq+10;
			}
			if(pieces[sq+10].rank<=0){ // blind threat risk estimation
				unknowns=1;
				square=sq+10;
			}
			alert++;
		}
		if(sq>9&&pieces[sq-10].owner==2&&pieces[sq-10].rank%13!=11){
			if(pieces[sq - 10].rank>0 && compareRank(pieces[sq - 10].rank%13,bestRank%13)==-1){
				bestRank=pieces[sq - 10].rank%13;
				square=sq-10;
			}
			if(pieces[sq-10].rank<=0){ // blind threat risk estimation
				unknowns=1;
				square=sq-10;
			}			
			alert++;
		}
		if(sq%10<9&&pieces[sq+1].owner==2&&pieces[sq+1].rank%13!=11){
			if(pieces[sq + 1].rank>0 && compareRank(pieces[sq + 1].rank%13,bestRank%13)==-1){
				bestRank=pieces[sq + 1].rank%13;
				square=sq+1;
			}
			if(pieces[sq+1].rank<=0){
				unknowns=1;
				square=sq+1;
			}
			alert++;
		}
		if(sq%10>0&&pieces[sq-1].owner==2&&pieces[sq-1].rank%13!=11){
			if(pieces[sq - 1].rank>0 && compareRank(pieces[sq - 1].rank%13,bestRank%13)==-1){
				bestRank=pieces[sq - 1].rank%13;
				square=sq-1;
			}
			if(pieces[sq-1].rank<=0){ // blind threat risk estimation
				unknowns=1;
				square=sq-1;
			}
			alert++;
		}
		if(alert>0) {
			info.square=square;
			info.value=2;
			if(bestRank!=12){
				// field is threatened by known rank
				info.rank=bestRank;
				info.revealed=game.session.board.revealed[info.square];
				return (unknowns>0?2:1);
			}
			else
				return 3; // square threatened by mixed bag
		}
	return 0;
	}
}
