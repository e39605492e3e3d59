import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The pet's own screen. The egg counts down to hatching, a hatched pet without a gender is given
 * its gender and name through a form, and a named pet shows in its mood with its name and age.
 */
public final class MainMenu extends Canvas implements Runnable, CommandListener {

	private MobilePet container = null;
	private PetSimulation pet = null;
	private ResourceManager context = null;
	
	/** The image of the pet's state, and the state it was loaded for */
	private Image petImage = null;
	private int imageState = -1;
	
	/** The gender and name form */
	private Form nameForm = null;
	private ChoiceGroup genderChoice = null;
	private TextField nameField = null;
	private Command okCommand = null;
	
	// update thread
	public Thread t = null;
	
	/**
	 Constructor
	 @param container
	 @param pet
	 @param context
	 */
	public MainMenu(MobilePet container, PetSimulation pet, ResourceManager context) {
		setFullScreenMode(true);
		
		this.container = container;
		this.pet = pet;
		this.context = context;
	}
	
	public final void loadResources() {
		if (this.context.debug)
			this.context.log("MainMenu.loadResources()", true);
		
		this.loadPetImage();
	}

	public final void purgeResources() {
		this.t = null;
		this.petImage = null;
		this.imageState = -1;
		
		if (this.context.enabled)
			System.gc();
	}
	
	public final boolean isPurged() {
		return this.petImage == null;
	}
	
	/**
	 Loads the image of the pet's state, when the state has changed.
	 */
	private void loadPetImage() {
		int state = this.pet.state;
		if (state != this.imageState) {
			this.petImage = ResourceManager.loadImage(PetSimulation.STATE_PATHS[state] + ".png");
			this.imageState = state;
		}
	}

	/**
	 Draws the pet with its header and texts.
	 */
	public final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		this.loadPetImage();
		
		// header panel with the title line
		Image header = this.context.panelSmallImage;
		g.drawImage(header, (this.getWidth() - header.getWidth()) / 2, 2, Graphics.TOP | Graphics.LEFT);
		
		String title;
		String text;
		boolean naming = false;
		if (!this.pet.isHatched()) {
			title = "Hatching in " + this.pet.getSecondsToHatch() + "s";
			text = "";
		} else if (!this.pet.hasGender()) {
			title = this.context.congratsText;
			text = this.context.newPetText;
			naming = true;
		} else {
			title = this.pet.name;
			text = "Age: " + this.pet.getAgeText();
		}
		this.context.outlineFont.drawText(g, title, (this.getWidth() - this.context.outlineFont.stringWidth(title)) / 2, 2 + (header.getHeight() - this.context.outlineFont.lineHeight) / 2);
		
		// the pet, centred below the header
		int y = header.getHeight() + 6;
		if (this.petImage != null) {
			g.drawImage(this.petImage, (this.getWidth() - this.petImage.getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
			y += this.petImage.getHeight() + 2;
		}
		
		String[] lines = StringUtil.split("\n", this.context.outlineFont.wrap(text, this.getWidth() - 16));
		for (int i = 0; i < lines.length; i++) {
			this.context.outlineFont.drawText(g, lines[i], (this.getWidth() - this.context.outlineFont.stringWidth(lines[i])) / 2, y);
			y += this.context.outlineFont.lineHeight;
		}
		
		this.context.drawBottomLeft(g, this, "Menu");
		if (naming)
			this.context.drawBottomRight(g, this, "Ok");
	}

	/**
	 Shows the form that gives a new pet its gender and name.
	 */
	private void showNameForm() {
		if (this.nameForm == null) {
			this.nameForm = new Form(this.context.congratsText);
			this.genderChoice = new ChoiceGroup("Gender", ChoiceGroup.EXCLUSIVE, new String[] {"Boy", "Girl"}, null);
			this.nameField = new TextField("Name", "", 16, TextField.ANY);
			this.okCommand = new Command("Ok", Command.OK, 1);
			this.nameForm.append(this.genderChoice);
			this.nameForm.append(this.nameField);
			this.nameForm.addCommand(this.okCommand);
			this.nameForm.setCommandListener(this);
		}
		this.context.display.setCurrent(this.nameForm);
	}
	
	/**
	 The form's Ok: an empty name keeps the form open.
	 @see javax.microedition.lcdui.CommandListener#commandAction()
	 */
	public final void commandAction(Command c, Displayable d) {
		String name = this.nameField.getString().trim();
		if (c != this.okCommand || name.length() == 0)
			return;
		
		// gender 0 is a boy, 1 a girl
		this.pet.setGender(this.genderChoice.getSelectedIndex());
		this.pet.applyName(name);
		this.pet.save();
		this.context.playSound("showpet");
		this.context.display.setCurrent(this);
	}
	
	/**
	 @see javax.microedition.lcdui.Canvas#keyPressed()
	 */
	public final void keyPressed(int keyCode) {
		if (!this.context.touchKeys && keyCode == -6 || this.context.touchKeys && (keyCode == -21 || keyCode == 21)) {
			this.container.showPetMenu();
		} else if (!this.context.touchKeys && keyCode == -7 || this.context.touchKeys && (keyCode == -22 || keyCode == 22)
				|| this.getGameAction(keyCode) == Canvas.FIRE) {
			if (this.pet.isHatched() && !this.pet.hasGender())
				this.showNameForm();
		}
	}

	
	/***************************************************************************
	 * MULTITHREADED
	 **************************************************************************/
	/**
	 Starts the update thread.
	 */
	public final void startUpdates() {
		if (this.t == null) {
			this.t = new Thread(this);
			this.t.start();
		}
	}

	/**
	 Stops the update thread.
	 */
	public final void stopUpdates() {
		this.t = null;
	}
	
	/**
	 Stops the updates of a closing game.
	 */
	public final void resetState() {
		this.stopUpdates();
	}

	/**
	 Repaints about every 50 ms, so the countdown, mood and age stay current.
	 */
	public final void run() {
		Thread thisThread = Thread.currentThread();
		while (this.t == thisThread) {
			this.repaint();
			this.serviceRepaints();
			try {
				Thread.sleep(50);
			} catch (Exception e) {}
		}
	}

	public final void showNotify() {
		this.startUpdates();
	}

	public final void hideNotify() {
		this.stopUpdates();
	}
}
