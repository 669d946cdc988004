Stage 6: The factory. 
 The truck drives into a factory at the edge of the city. Its machines never stop. 
 Inside, the gang makes the weapons it sells on the streets. The workers here fight for the gang. 
 Stay away from the machines and fight in the open, where you can see every enemy. 
 Press up or down and then 5 for other attacks. They use power but hit harder. 
 Find the office at the back of the factory. The gang's plans are kept there. 
