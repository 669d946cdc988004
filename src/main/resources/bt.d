Leader: So you are the one who beat my men. You came a long way, but this roof is where it ends. 
 You: Let Mia go. Your gang is finished. 
 Leader: Finished? I built the Red Fist with my own hands. No one takes it from me. 
 You: Then I will take it. 
 Leader: Brave words. Let us see if your fists are as strong as your mouth. Men, get him! 
