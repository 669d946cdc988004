Training hall. 
 Welcome to the training hall. Here you can learn to fight before you go out into the city. 
 Nothing can go wrong here: the training partners get back up, and so do you. You do not lose lives. 
 Help pages are shown at the top of the screen. Press up and down to turn the pages, and press 0 to hide or show them. 
 Try each move on the training partners until it feels easy. 
 When you are ready, press the left soft key to open the menu and choose Main menu to leave. 
