/*
 * Runs a timed bonus level as three screens picked by state: a 50-tick intro, play, and a score
 * tally. After 50 more ticks the tally sets state 4, advances CatGame's level number and adds the
 * score. In play, update() drives the player through actionState (falling, bouncing on dishes,
 * rising, hopping sideways) until the flag is touched. After that a ball takes over and pops
 * balloons. Each play tick also pops balloons on contact, scrolls the camera and counts down the
 * clock. reset() allocates the dish and balloon arrays and reads the layout, so it has to run
 * before the play state is reached.
 */
import javax.microedition.lcdui.Graphics;

public class BalloonLevel {
/**
 * Per-dish image offset: 0 at rest, 1 while pressed during a bounce, -1 once the dish is gone;
 * each play tick clears every entry but -1 back to 0.
 */
int[] dishState;
/**
 * Landings per dish; 4 means the dish is gone and is skipped by every collision test.
 */
int[] hitCounts;
int[][] dishPos;
int   balloonCount=15;
int[] balloonAlive;
int[][] decorPos;
int frameToggle;
int frameCounter;
int verticalSpeed;
int ballStepsLeft;
/**
 * Countdown lowered once every 16 play ticks while the ball is not active; going below 0 ends the
 * level.
 */
int timeLeft;
int[][] balloonPos;
int poppedCount;
int flagTouched;
int perfectBonus;
int totalScore;
int phase;
int stateTimer;
int targetIndex;
int stepIndex;
int tickCounter;

	int timer;
	short state;
	short actionState;
	/**
	 * Base sprite frame indexed by actionState; render() adds walkFrame to it.
	 */
	static final int[] stateSprite={4,4,4,2,0,4,4};
short actionStep;

	// x in pixels, y in 1/256 pixel units
	int playerPos[];
	short walkFrame;
	int flagPos[];
	int ballX, ballY;
	int cameraX;

			
	
	/**
	 * Vertical bars as {x, y, width, height}; sideways hops test the bar's column x/36 and whether
	 * it spans the player's height.
	 */
	int [][]platforms={{36,30,4,20},{36,75,4,35},{72,90,4,20},{108,30,4,35},
	{144,65,4,35},{180,30,4,35},{180,80,4,20},{216,45,4,20},{252,70,4,35},{288,30,4,20},{288,90,4,20}};
	static final int  []ballSpriteBase={19,17};
	/**
	 * Vertical pixel offsets per step; hops and the ball's phase 1 use the first three, -1, 0, +1,
	 * for a net change of zero.
	 */
	static final int jumpDeltas[]= new int[]{-1,0,1,1,1};
	
	public void update(){
	switch(state){
	case 0:
		timer++;
         	if(timer>50){
         		state=1;
         		timer=0;
         	}
         	break;
	case 1:
		// The first 20 play ticks only count; timer then stays at 20, so render() can hold back
		// balloons until 10 and the player until 15.
		if(++timer<=20)break;
		timer=20;
	
		int hitPlatform=0;
		for(int i=0;i<12;i++)
			if(dishState[i]!=-1)dishState[i]=0;
		// frameToggle flips once per 6 ticks and animates balloons, flag and ball, while walkFrame
		// flips every tick.
		if(++frameCounter>5){ 
		frameCounter=0;
		frameToggle=frameToggle^1;
		}
		walkFrame=(short)(walkFrame^1);
		// actionState: 0 ball after the flag, 1 falling, 2 rising, 3 and 4 hopping left and right,
		// 6 bouncing on a dish.
		switch(actionState){
		case 0:
			switch(phase)	{
			case 0:
				// Phase 0 lifts the ball 4 px per tick; every 8 ticks costs one of ballStepsLeft, and
				// reaching zero ends the level.
				ballY=ballY-4;  
				if(++stateTimer>7){stateTimer=0;
				if(--ballStepsLeft<=0)state=2;
				}
				break;
			case 1:
				// Phase 1 carries the ball 12 px right per tick for three ticks, offset -1, 0, +1
				// px, then hands over to phase 0.
				ballX+=12;
				ballY=ballY+jumpDeltas[stateTimer];
					
				stateTimer++;
				if(stateTimer==3){
					stateTimer=0;
					phase=0;
				}
				break;			
			case 2:
				break;
			}
			// In ball mode only the ball pops balloons, tested at the point 5 px in from its
			// top-left corner.
			for (int i=0;i<balloonCount;i++){

				if(balloonAlive[i]==1&&balloonPos[i][0]-10<ballX+5&&balloonPos[i][0]+16>ballX+5&&
					balloonPos[i][1]-5<ballY+5&&balloonPos[i][1]+25>ballY+5){
					balloonAlive[i]=0;
				}
			}
			break;	
		case 1:

			// Feet line now and after this tick's move; a dish catches the player only if
			// its top lies between them in the same 36-pixel column, e.g. dish x 46 is column
			// (46-10)/36 = 1.
			int feetY=playerPos[1]/256
			+5;
			int nextFeetY=feetY+verticalSpeed/256;
			for (int i=0;i<12;i++) {
				if ((hitCounts[i]!=4)&&((dishPos[i][0]-10)/36==playerPos[0]/36)&&
				feetY<=dishPos[i][1]&&nextFeetY>=dishPos[i][1]){
				
						// A dish bounces the player three times; the fourth landing removes it and
						// the player keeps falling through.
						if (hitCounts[i]==3){
							actionState=1;
							hitCounts[i]++;   
							dishState[i]=-1;
							}
				 		else{
							targetIndex=i; 
							stepIndex=0;
							actionState=6;
				 			}
				 		break;
						}
				}
			// Feet below y 120 end the level; the fall step is applied only if no dish caught the
			// player this tick.
			if(playerPos[1]/256>120)state=2;
			if(actionState==1){
				playerPos[1]=playerPos[1]+verticalSpeed;
			}
			break;
		case 2:
			// The head line is 5 px above y; crossing row 0 or a dish's underside in the player's
			// column turns the rise into a fall.
			int topY=playerPos[1]/256-5;       
			int nextTopY=topY-verticalSpeed/256;
			if (topY>=0&&nextTopY<=0){
				actionState=1;
				break;
			  	} 
			for(int i=0;i<12;i++){
			if(hitCounts[i]!=4)
			if(((dishPos[i][0]-10)/36)==playerPos[0]/36
			&&topY>dishPos[i][1]&&nextTopY<dishPos[i][1]){
			actionState=1;
			break;
			}
			}
			// left keys
			if ((GameCanvas.keyState & 0x2010)!=0) {
				actionState=3;
			}
			// right keys
			else if ((GameCanvas.keyState & 0x4040)!=0){
				actionState=4;
			}
			else{
				if(actionState==2){
					playerPos[1]-=verticalSpeed;
				}
			}
			actionStep=0;
			break;
		
		// A left hop moves 12 px per step for three steps. After the first step it looks for a bar
		// in the column of x+18 spanning 5 px above and below the player. If none does, the hop
		// turns right at step 2 and ends in its start column. E.g. from x 308, y 58: x becomes
		// 296, y 57, column 314/36 = 8 holds bars at 30-50 and 90-110, neither covers 52-62, so it
		// reverses.
		case 3:
			walkFrame=0;
			playerPos[0]=playerPos[0]-12;
			playerPos[1]=playerPos[1]+jumpDeltas[actionStep]*256;
			actionStep++;
			if(actionStep==1){
				int playerY=playerPos[1]/256;
				for (int i=0;i<11;i++)
					if(platforms[i][0]/36==(playerPos[0]+18)/36){
						if(platforms[i][1]<playerY-5&&platforms[i][1]+platforms[i][3]>playerY+5){
							hitPlatform=1;
							break;
						}
					}	              
				if(hitPlatform==0){
					actionState=4;
				actionStep=2;
					}
				}	
			else if (actionStep==3){
				actionState=1;}
			break;	
				
		// Mirror of the left hop, testing the column of x+17 and turning left at step 2 when no
		// bar is found.
		case 4:
			walkFrame=0;
			playerPos[0]=playerPos[0]+12;
			playerPos[1]=playerPos[1]+jumpDeltas[actionStep]*256;
			actionStep++;
			if(actionStep==1){
				int playerY=playerPos[1]/256;
				for (int i=0;i<11;i++)
					if((platforms[i][0]/36)==(playerPos[0]+17)/36){
						if(platforms[i][1]<playerY-5&&platforms[i][1]+platforms[i][3]>playerY+5){
							hitPlatform=1;
							break;
							}
						}
				if(hitPlatform==0){
					actionState=3;
				actionStep=2;
					}
				}	
			else if (actionStep==3){
				actionState=1;
			}
			break;
		case 6:
					// (6>>(stepIndex+1))&1 gives 1, 1, 0, so the feet sit 8 px (2048) into the
					// dish for two ticks, then on its top before rising begins; the dish shows
					// pressed on the last two ticks.
					playerPos[1]=(dishPos[targetIndex][1]-5)*256+2048*((6>>(stepIndex+1))&1);
					if(stepIndex>0)dishState[targetIndex]=1;
					if(++stepIndex>2){
						actionState=2;
						hitCounts[targetIndex]++;
						if(hitCounts[targetIndex]==4)dishState[targetIndex]=-1;
				}
						break;
			}
			// The player is kept centred, clamped to 0 through 329 minus the midlet's height,
			// which serves as the visible width; with height 128 the right limit is 201.
			cameraX=playerPos[0]-CatGame.midlet.height/2;
			if(cameraX<0)cameraX=0;
			else if(cameraX>329-CatGame.midlet.height)cameraX=329-CatGame.midlet.height;
			int playerY=playerPos[1]/256;
			// Touching a balloon pops it, and a rising player starts to fall.
			for(int i=0;i<balloonCount;i++){
				if(balloonAlive[i]==1){
					if(balloonPos[i][0]-10<playerPos[0]&&balloonPos[i][0]+20>playerPos[0]&&
						balloonPos[i][1]-5<playerY&&balloonPos[i][1]+15>playerY){
					balloonAlive[i]=0;
					if(actionState==2)actionState=1;
					}
				}
			}
			// The flag can be touched once; it switches to ball mode with the ball 4 px right of
			// the flag, and the player stops moving.
			if(flagTouched==0&&flagPos[0]-5<playerPos[0]&&flagPos[0]+15>playerPos[0]&&flagPos[1]-5<playerY
			&&flagPos[1]+25>playerY){
				flagTouched=1;
				actionState=0;
				stateTimer=0;
				ballX=flagPos[0]+4;
				ballY=flagPos[1];
			}
			if(++tickCounter>15){
				tickCounter=0;
				if(actionState!=0&&--timeLeft<0) state=2;
			}
			// Scoring runs on the tick the level ends: 200 per popped balloon, 2000 for the flag,
			// 5000 more when all balloons and the flag are taken. E.g. 15 balloons with the flag
			// give 3000 + 2000 + 5000 = 10000.
			if(state==2){	
			timer=0;
			for(int i=0;i<balloonCount;i++){
				if(balloonAlive[i]==0){
					poppedCount++;
				}
			}
			perfectBonus=0;
			if(poppedCount==balloonCount&&flagTouched==1)perfectBonus=5000;  
            	totalScore=poppedCount*200+flagTouched*2000+perfectBonus;
            }
			break;
		case 2:
			if(++timer>50){
				state=4;
				CatGame.gameState=1;
				CatGame.levelNumber++;
				CatGame.addScore(totalScore);
			}
			break;
	 }
	}
	



	
	public  void reset(){
		actionState=1;
		walkFrame=0;
		state=0;
		tickCounter=0;
		timer=0;
		frameToggle=0;
		frameCounter=0;
		// The player starts at x 308, 58 px down (14848/256), falling, with the camera at its
		// right limit.
		playerPos[0]=308;
		playerPos[1]=14848;
		cameraX=329-CatGame.midlet.height;
		poppedCount=0;
		dishState=new int[12];
		hitCounts=new int[12];
		for(int i=0;i<12;i++)hitCounts[i]=0;
		 java.io.DataInputStream ds=null;
		 try{
		 	// Layouts cycle over 16 files: 15 (x, y) short pairs, then phase, ballStepsLeft and
		 	// timeLeft as shorts, then verticalSpeed as an int in 1/256 pixel units. A read error
		 	// leaves the later fields unchanged.
		 	ds=new java.io.DataInputStream(this.getClass().getResourceAsStream("BounsInfo"+CatGame.levelNumber%16+".pst"));
		 	balloonAlive=new int[balloonCount];
		 	balloonPos=new int[balloonCount][2];
		 	for(int i=0;i<balloonCount;i++){
			 		balloonAlive[i]=1;
			 	balloonPos[i][0]=ds.readShort();
			 	balloonPos[i][1]=ds.readShort();
			 }	
			phase=ds.readShort();
			ballStepsLeft=ds.readShort();
			timeLeft=ds.readShort();
			verticalSpeed=ds.readInt();
			}
		catch (Exception e) {
		}
		finally{
			try{ds.close();}catch(Exception e){}
		}
		flagTouched=0;
		CatGame.showPrompt(0, null);
	
		}

	
	BalloonLevel(){ 
		// Dishes are fixed: eight on the floor at y 117, 36 px apart from x 46, and four raised
		// ones each 10 px right of the matching decorPos entry.
		decorPos=new int[][]{{0,60},{72,75},{180,70},{288,65}};
		dishPos=new int[][]{{46,117}, {82,117},{118,117},{154,117},{190,117},{226,117},{262,117},{298,117},{10,60 },{82,75 },{190,70},{298,65} };
		flagPos=new int[]{10,100};
		playerPos=new int[2];
		}


	
	public void render(Graphics g) {
	g.setColor(0x000000);
	g.fillRect(0, 0, CatGame.midlet.height, CatGame.midlet.width);      
	switch(state){
	case 0:		
		// From tick 26 to 39 the title cycles through three colours picked by timer%3.
		if(timer>25&&timer<40)g.setColor((new int[]{0x00ff00,0x0000ff,0xffffff})[timer%3]);
		else g.setColor(0x00ff00);
		g.drawString("奖励关",CatGame.midlet.offsetY+60,CatGame.midlet.offsetX+24,Graphics.TOP|Graphics.HCENTER);
		if(timer>10){
			g.setColor(0xffffff);
			g.drawString("打气球",CatGame.midlet.offsetY+24,CatGame.midlet.offsetX+56,Graphics.TOP|Graphics.LEFT); 
		}
		if(timer>10){
		CatGame.spriteFrames[72].draw(g,CatGame.midlet.offsetY+64,CatGame.midlet.offsetX+52);
		}
		break;
	case 1 :
		for(int o=0;o<10;o++){
			g.drawImage(CatGame.images[29],-cameraX+o*36,CatGame.midlet.offsetX,Graphics.TOP|Graphics.LEFT);
		}
		for(int o=0;o<11;o++){
			g.fillRect(-cameraX+platforms[o][0],CatGame.midlet.offsetX+platforms[o][1],platforms[o][2],platforms[o][3]);
		}
		// Image index 21 + dishState + 2*hitCounts gives each landing count its own rest and
		// pressed image.
		for(int i=0;i<12;i++) {
			g.drawImage(CatGame.images[21+dishState[i]+hitCounts[i]*2],-cameraX+dishPos[i][0],CatGame.midlet.offsetX+dishPos[i][1],Graphics.TOP|Graphics.LEFT);
			
			}						
		// Time digits are images 30 to 39: 27 draws images 32 and 37 side by side, and a single
		// digit is centred alone.
		if(timeLeft>9){
			g.drawImage(CatGame.images[30+timeLeft/10],CatGame.midlet.height/2-10,CatGame.midlet.offsetX+5,Graphics.TOP|Graphics.LEFT);
			g.drawImage(CatGame.images[30+timeLeft%10],CatGame.midlet.height/2+0,CatGame.midlet.offsetX+5,Graphics.TOP|Graphics.LEFT);
		}
		else g.drawImage(CatGame.images[30+timeLeft%10],CatGame.midlet.height/2-5,CatGame.midlet.offsetX+5,Graphics.TOP|Graphics.LEFT);

		for(int o=0;o<10;o++){
			CatGame.spriteFrames[77].draw(g,-cameraX+4+o*36-8,CatGame.midlet.offsetX+114-5);
			CatGame.spriteFrames[78].draw(g,-cameraX+2+o*36-8,CatGame.midlet.offsetX+122-5);
		}
		for(int i=0;i<4;i++){
			CatGame.spriteFrames[76].draw(g,-cameraX+decorPos[i][0],CatGame.midlet.offsetX+decorPos[i][1]);
		}
		CatGame.spriteFrames[79].draw(g,-cameraX,CatGame.midlet.offsetX);
		if(timer<10)break;
		for(int i=0;i<balloonCount;i++){
		if (balloonAlive[i]==1){			
			CatGame.spriteFrames[72+frameToggle].draw(g,-cameraX+balloonPos[i][0],CatGame.midlet.offsetX+balloonPos[i][1]);
			}
		
			}
		// The flag is drawn until touched; afterwards the ball is drawn from a sprite base picked
		// by phase.
		if(flagTouched==0)CatGame.spriteFrames[74+frameToggle].draw(g,-cameraX+flagPos[0],CatGame.midlet.offsetX+flagPos[1]);
		else CatGame.spriteFrames[ballSpriteBase[phase]+frameToggle].draw(g,-cameraX+ballX,CatGame.midlet.offsetX+ballY);
		
		if(timer<15)break;
		CatGame.spriteFrames[stateSprite[actionState]+walkFrame].draw(g,playerPos[0] -5 -cameraX,CatGame.midlet.offsetX+playerPos[1]/256-5);     
		if(CatGame.soundOn==1)
		CatGame.spriteFrames[38].draw(g,CatGame.midlet.height -10,CatGame.midlet.width-10);
		break;
	case 2 :

		// The tally is revealed piece by piece as timer/2 passes each threshold.
		int x=timer/2;
		if(x>50)break;
		g.setColor(0xff00ff);
		
		g.drawString("获得",CatGame.midlet.offsetY+28,CatGame.midlet.offsetX+8,Graphics.TOP|Graphics.LEFT);	
		if(x>12){
			g.setColor(CatGame.colorOf(7));
			g.drawString("200",CatGame.midlet.offsetY+16,CatGame.midlet.offsetX+32,Graphics.TOP|Graphics.LEFT);	
		}
		if(x>14)g.drawImage(CatGame.images[11],CatGame.midlet.offsetY+40,CatGame.midlet.offsetX+32,Graphics.TOP|Graphics.LEFT);
		if(x>15){
			g.setColor(CatGame.colorOf(6));
			g.drawString(""+poppedCount,CatGame.midlet.offsetY+50,CatGame.midlet.offsetX+30,Graphics.TOP|Graphics.LEFT);	
		}
		if(x>16)g.drawImage(CatGame.images[12],CatGame.midlet.offsetY+72,CatGame.midlet.offsetX+32,Graphics.TOP|Graphics.LEFT);
		if(x>18){
			g.setColor(CatGame.colorOf(4));
			g.drawString(""+poppedCount*200,CatGame.midlet.offsetY+85,CatGame.midlet.offsetX+30,Graphics.TOP|Graphics.LEFT);
		}
		if(x>22){
			g.setColor(CatGame.colorOf(7));
			g.drawString("2000",CatGame.midlet.offsetY+16,CatGame.midlet.offsetX+56,Graphics.TOP|Graphics.LEFT);
		}
		if(x>24)g.drawImage(CatGame.images[11],CatGame.midlet.offsetY+40,CatGame.midlet.offsetX+56,Graphics.TOP|Graphics.LEFT);
		if(x>25){
			g.setColor(CatGame.colorOf(6));
			g.drawString(""+flagTouched,CatGame.midlet.offsetY+50,CatGame.midlet.offsetX+54,Graphics.TOP|Graphics.LEFT);
		}
		if (x>26)g.drawImage(CatGame.images[12],CatGame.midlet.offsetY+72,CatGame.midlet.offsetX+56,Graphics.TOP|Graphics.LEFT);
		if (x>28){
			g.setColor(CatGame.colorOf(1));
			g.drawString(""+flagTouched*2000,CatGame.midlet.offsetY+85,CatGame.midlet.offsetX+54,Graphics.TOP|Graphics.LEFT);
		}
		if(x>30){
			g.setColor(0xffffff);
			g.drawString("完美奖励",CatGame.midlet.offsetY+0,CatGame.midlet.offsetX+76,Graphics.TOP|Graphics.LEFT);	
		}
		if(x>32)g.drawImage(CatGame.images[12],CatGame.midlet.offsetY+72,CatGame.midlet.offsetX+80,Graphics.TOP|Graphics.LEFT);
		if (x>34){
			g.setColor(CatGame.colorOf(6));
			g.drawString(""+perfectBonus,CatGame.midlet.offsetY+85,CatGame.midlet.offsetX+78,Graphics.TOP|Graphics.LEFT);
		}
		if(x>37){
			g.setColor(0xff6600);
			g.drawString("总数",CatGame.midlet.offsetY+24,CatGame.midlet.offsetX+104,Graphics.TOP|Graphics.LEFT);	
		}
		if(x>38)g.drawImage(CatGame.images[12],CatGame.midlet.offsetY+72,CatGame.midlet.offsetX+104,Graphics.TOP|Graphics.LEFT);
		if (x>40){
			g.setColor(CatGame.colorOf(10));
			g.drawString(""+totalScore,CatGame.midlet.offsetY+85,CatGame.midlet.offsetX+102,Graphics.TOP|Graphics.LEFT);
		}
		if(x>10){
			CatGame.spriteFrames[72].draw(g,CatGame.midlet.offsetY+0,CatGame.midlet.offsetX+30);
		}
		if(x>20){
			CatGame.spriteFrames[74].draw(g,CatGame.midlet.offsetY+0,CatGame.midlet.offsetX+54);
		}		
		break;
		}
		}
	}
